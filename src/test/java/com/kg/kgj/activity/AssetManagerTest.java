/*
 * Tests the manual software update in AssetManager, reached through the my-assets account button.
 * While the announced version equals the installed 1.0, the screen reports it is current. Once 2.0
 * is announced, it shows the release notes, downloads the package and either deletes it or passes
 * it to the installer. The version, download and signing helpers are shared with MainActivityTest;
 * the test class runs in native graphics mode.
 */
package com.kg.kgj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.kg.kgj.R;
import com.kg.kgj.Screens;

/** The update by hand: my assets' account button → AssetManager "software update". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetManagerTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
	}

	@After
	public void tearDown() throws Exception {
		// The announced version lives in MainActivityTest and this test changes it, so it is reset
		// to 1.0 after every test.
		MainActivityTest.version().put("version", "1.0");
	}

	@Test
	public void theUpdateRowDownloadsTheNewVersionAndHandsItToTheInstaller() throws Exception {
		Screens.member("13500050021");
		Activity manager = Screens.open(FrageMyAssetTest.click(FrageMyAssetTest.myAssets(), R.id.asset_manager_btn2));
		assertEquals("1.0", FrageMyAssetTest.text(manager, R.id.assest_manager_update_tv));
		// The number shows with its middle four digits masked: 13500050021 becomes 135****0021.
		assertEquals("135****0021", FrageMyAssetTest.text(manager, R.id.assest_manager_number_tv));
		manager.findViewById(R.id.layout_asset_manager_update).performClick();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		// the backend now announces 2.0; the next start of the app stores it
		MainActivityTest.version().put("version", "2.0");
		// The screen is opened again from the assets tab so that it reads the newly announced
		// version.
		manager = Screens.open(FrageMyAssetTest.click(FrageMyAssetTest.myAssets(), R.id.asset_manager_btn2));
		manager.findViewById(R.id.layout_asset_manager_update).performClick();
		assertEquals("修复已知问题\n优化使用体验\n", FrageMyAssetTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.version_info_text));
		ShadowDialog.getLatestDialog().findViewById(R.id.update_compire).performClick();
		// the stand-in's apk carries no signature of the app: it is downloaded, refused and deleted
		MainActivityTest.download(manager);
		assertEquals("下载新版本失败", ShadowToast.getTextOfLatestToast());
		File apk = new File(manager.getFilesDir(), "updata.apk");
		assertFalse(apk.exists());
		assertNull(shadowOf(manager).getNextStartedActivity());

		// an update signed as the installed app is handed to the installer
		MainActivityTest.signAsTheApp(manager, apk);
		manager.findViewById(R.id.layout_asset_manager_update).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.update_compire).performClick();
		MainActivityTest.download(manager);
		Intent install = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk, new File(install.getData().getPath()));
		// what was downloaded is the app's package in the announced version (read from a copy, which the
		// signatures set above do not stand for)
		File copy = new File(manager.getFilesDir(), "copy.apk");
		// The package name and versionName read from the copy show that the download is the app
		// itself at 2.0.
		Files.copy(apk.toPath(), copy.toPath());
		PackageInfo update = manager.getPackageManager().getPackageArchiveInfo(copy.getPath(), 0);
		assertEquals("com.kg.kgj", update.packageName);
		assertEquals("2.0", update.versionName);
	}
}
