/*
 * Exercises MainActivity under Robolectric against the test backend. It covers the configuration
 * loaded into the setting preferences at start, and retry and cancel when that load fails. It also
 * covers the tab radio buttons with their analytics events, and leaving on a second back press.
 * The update check is tested through its offer, download, signature check and install, along with
 * crash logs written to external storage and uploaded at the next start, and the per-minute price
 * refresh. Tests change shared state (Contest.URL, the android_version config, State.price), and
 * tearDown or finally blocks put it back for the next test. download and signAsTheApp serve the
 * update tests.
 */
package com.kg.kgj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kg.kgj.R;
import com.kg.kgj.Screens;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.tool.Contest;
import com.umeng.analytics.MobclickAgent;

import backend.Backend;
import backend.CrashApi;
import backend.Member;
import backend.State;
import cn.jpush.android.api.JPushInterface;

/** MainActivity: its tabs, the update check at start, leaving, crash logs, push and analytics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
		// the device's shared storage is there (downloads and crash logs go to it)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// mkdirs makes the storage root exist so files can be written under it.
		Environment.getExternalStorageDirectory().mkdirs();
	}

	@After
	public void tearDown() throws Exception {
		// Restores the backend address that some tests replace with a refused one.
		Contest.URL = Backend.api();
		BaseFragment.dial = true;
		// Puts the version back to 1.0 and upgrade back to 0, so the next test starts without an
		// update offer.
		version().put("version", "1.0").put("upgrade", "0");
	}

	static JSONObject version() throws Exception {
		// The seed is the backend's index response, so a change made here shows at the next
		// configuration load.
		return State.seed("index").getJSONObject("configs").getJSONObject("android_version");
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void aLoggedInUserLaunchingStartsPushLoadsTheConfigurationAndRefreshesTheAccount() throws Exception {
		Member member = Screens.member("13500050001");
		member.money = 123456;
		// inits records the package names JPush was initialised with; clearing it keeps only this
		// launch's entry.
		JPushInterface.inits.clear();
		prefs("user").edit().putBoolean("FirstUse", false).commit();
		Activity launcher = Screens.open(LauncherActivity.class);
		Screens.idle(3000);
		assertEquals(Arrays.asList("com.kg.kgj"), JPushInterface.inits);
		Activity main = Screens.next(launcher);
		assertTrue(main instanceof MainActivity);
		SharedPreferences setting = prefs("setting");
		// The setting preferences hold the loaded configuration: version, JSJ rates and types,
		// fees, the JGJ month array (3 entries), info count and app title.
		assertEquals("1.0", setting.getString("version", ""));
		assertEquals("3.00", setting.getString("jsj6RateStr", ""));
		assertEquals("4", setting.getString("jsj36TypeStr", ""));
		assertEquals("100", setting.getString("sbmFeeStr", ""));
		assertEquals(3, setting.getInt("L_jgjarray", 0));
		assertEquals("24", setting.getString("jgjmonth_month2", ""));
		assertEquals("12", setting.getString("wyjmonth_month2", ""));
		assertEquals(2, setting.getInt("infoLength", 0));
		assertEquals("黄金理财，从一克开始", setting.getString("app_title", ""));
		// the update broadcast at start logs in again: the account data is the backend's
		assertEquals("123456", prefs("userinfor").getString("amount", ""));
		assertEquals(0, ((ViewPager) main.findViewById(R.id.id_vp_viewpager)).getCurrentItem());
		// 275.50 is the seeded gold price, shown on the first tab.
		assertTrue(Screens.texts(main).contains("275.50"));
	}

	@Test
	public void aFailedConfigurationOffersRetryAndCancelLeavesTheApp() throws Exception {
		// Nothing listens on port 1 of the loopback, so the configuration request fails with
		// connection refused, and the dialog shows that message.
		Contest.URL = "http://127.0.0.1:1/1_2/";
		Activity first = Screens.open(MainActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog cannot be cancelled, so only its buttons close it.
		assertFalse(shadowOf(dialog).isCancelable());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("refused"));
		// Pointing back at the backend before the retry lets the retry succeed and write the
		// version.
		Contest.URL = Backend.api();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(0);
		assertEquals("1.0", prefs("setting").getString("version", ""));

		Contest.URL = "http://127.0.0.1:1/1_2/";
		Activity second = Screens.open(MainActivity.class);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Cancel finishes both MainActivity instances opened in this test, not just the one that
		// showed the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle(0);
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}

	@Test
	public void theRadioButtonsSwitchTabsAndBackTwiceLeaves() {
		MobclickAgent.calls.clear();
		Activity main = Screens.open(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_vp_viewpager);
		// Pairs each radio button with the page it selects: radiobutton2 gives 1, radiobutton4
		// gives 2, radiobutton3 gives 3 and radiobutton gives 0.
		int[] tabs = { R.id.radiobutton2, R.id.radiobutton4, R.id.radiobutton3, R.id.radiobutton };
		int[] pages = { 1, 2, 3, 0 };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			Screens.idle(0);
			assertEquals(pages[i], pager.getCurrentItem());
			assertTrue(((RadioButton) main.findViewById(tabs[i])).isChecked());
		}
		assertFalse(((RadioButton) main.findViewById(R.id.radiobutton3)).isChecked());
		// Each tab click logs one event, after the launch event and onResume.
		assertEquals(Arrays.asList("onEvent 10000 launchApp", "onResume MainActivity", "onEvent 10002", "onEvent 10003",
				"onEvent 10004", "onEvent 10001"), MobclickAgent.calls);

		// The first back press only shows the hint; the second one finishes.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());

		// a screen that hands back to "my assets" opens MainActivity on that tab
		MyApplication.getinstance().setPhoneFlag("3");
		main = Screens.open(MainActivity.class);
		assertEquals(3, ((ViewPager) main.findViewById(R.id.id_vp_viewpager)).getCurrentItem());
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalledOnlyWhenSignedAsTheApp() throws Exception {
		// Version 2.0 is above the 1.0 the app reports, which brings up the offer dialog with the
		// release notes.
		version().put("version", "2.0");
		Activity main = Screens.open(MainActivity.class);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("修复已知问题\n优化使用体验\n", ((TextView) offer.findViewById(R.id.version_info_text)).getText().toString());
		offer.findViewById(R.id.update_cacel).performClick();
		assertFalse(offer.isShowing());

		// the stand-in's apk carries no signature of the app: it is downloaded, refused and deleted
		main = Screens.open(MainActivity.class);
		// update_compire starts the download; the latest dialog then holds circleProgressBar.
		ShadowDialog.getLatestDialog().findViewById(R.id.update_compire).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.circleProgressBar) != null);
		download(main);
		assertEquals("下载新版本失败", ShadowToast.getTextOfLatestToast());
		// The download goes to updata.apk in the app's files directory, and a refused file is
		// removed.
		File apk = new File(main.getFilesDir(), "updata.apk");
		assertFalse(apk.exists());
		assertNull(shadowOf(main).getNextStartedActivity());

		// an update signed as the installed app is handed to the installer
		signAsTheApp(main, apk);
		main = Screens.open(MainActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.update_compire).performClick();
		download(main);
		// The install intent sends ACTION_VIEW for the downloaded file with the package-archive
		// MIME type.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	/** Gives the installed app a signature, and the apk at that path the same (as Robolectric reads no apk's signatures). */
	static void signAsTheApp(Activity screen, File apk) {
		// getInternalMutablePackageInfo changes the installed package's info in place.
		ShadowPackageManager packages = shadowOf(screen.getPackageManager());
		// One Signature goes on both sides, so comparing the installed and archive signatures
		// finds a match.
		Signature key = new Signature("30820122300d06092a864886f70d01010105000382010f00");
		packages.getInternalMutablePackageInfo("com.kg.kgj").signatures = new Signature[] { key };
		PackageInfo signed = new PackageInfo();
		signed.packageName = "com.kg.kgj";
		signed.signatures = new Signature[] { key };
		// setPackageArchiveInfo makes getPackageArchiveInfo for this path return the signed info.
		packages.setPackageArchiveInfo(apk.getAbsolutePath(), signed);
	}

	/** Waits for the download thread (it pauses 3 s after the file) until the screen shows its outcome. */
	static void download(Activity screen) throws InterruptedException {
		// Drains the intents already queued, so the one checked afterwards comes from the
		// download.
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// screens started before the download
		}
		// Counted now so that a failure's toast shows as a rise in the count.
		int toasts = ShadowToast.shownToastCount();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls up to 100 × 100 ms = 10 s, idling the main looper each time so the thread's posted
		// messages run; the 3 s pause fits well inside that.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			Screens.idle(0);
			// the thread ends after its last message: the failure's toast, or closing the progress after the install
			if (ShadowToast.shownToastCount() > toasts || shadowOf(screen).peekNextStartedActivity() != null && !progress.isShowing()) {
				return;
			}
		}
	}

	@Test
	public void aForcedUpdateLeavesTheAppOnAnyOtherKey() throws Exception {
		// With upgrade "1" the update is forced, and the alert has no negative button.
		version().put("version", "2.0").put("upgrade", "1");
		Activity main = Screens.open(MainActivity.class);
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲！有新版本了哦！", shadowOf(forced).getMessage().toString());
		assertEquals("立即更新", forced.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertFalse(forced.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		// Any key other than the update button finishes MainActivity; back is the key used here.
		forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void aCrashIsLoggedAndUploadedAtTheNextStart() throws Exception {
		Screens.open(MainActivity.class);
		// An uncaught exception on a thread of its own reaches the app's default handler, which
		// writes crash/crash to external storage.
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("金价解析失败");
			}
		});
		worker.start();
		// join makes sure the handler has written the file before it is checked.
		worker.join();
		File crash = new File(Environment.getExternalStorageDirectory(), "crash/crash");
		assertTrue(crash.exists());
		int before = CrashApi.logs.size();
		// The next MainActivity start uploads the file to the crash logs and deletes it.
		Screens.open(MainActivity.class);
		assertEquals(before + 1, CrashApi.logs.size());
		JSONObject log = CrashApi.logs.get(before);
		assertTrue(log.getString("logs").contains("IllegalStateException: 金价解析失败"));
		assertEquals("1.0", log.getString("version"));
		assertEquals("2", log.getString("platform"));
		// addtime must be a full date and time down to seconds.
		assertTrue(log.getString("addtime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertFalse(crash.exists());
		// uploaded once: the next start finds nothing to send
		Screens.open(MainActivity.class);
		assertEquals(before + 1, CrashApi.logs.size());
	}

	@Test
	public void thePricesFollowTheBackendEveryMinute() throws Exception {
		Activity main = Screens.open(MainActivity.class);
		// Shows my assets, so two pages with prices are in view.
		main.findViewById(R.id.radiobutton3).performClick();
		Screens.idle(0);
		State.price = new BigDecimal("281.3");
		try {
			// At 59 s the refresh has not run yet; one more second makes 60 s, and the new price
			// shows.
			Screens.idle(59000);
			assertFalse(Screens.texts(main).contains("281.30"));
			Screens.idle(1000);
			// each page in view (shops, my assets) refreshes its own price
			assertTrue(Screens.texts(main).contains("281.30"));
			assertFalse(Screens.texts(main).contains("275.50"));
		} finally {
			// Restores the price from the seed so later tests see 275.50.
			State.price = new BigDecimal(State.seed("index").getString("price"));
		}
	}
}
