/*
 * Checks where LauncherActivity goes after its delay. On first use it opens the welcome guide, and
 * with a saved gesture it opens the gesture lock. A third test checks which start image it shows
 * on a later launch. launch opens the launcher, lets 3000 ms of the main looper pass and returns
 * the intent it started, which a test can open itself with Screens.open. The shared preferences
 * files user, handXML and launch hold the state the launcher reads and writes.
 */
package com.kg.kgj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.kg.kgj.R;
import com.kg.kgj.Screens;
import com.kg.kgj.application.MyApplication;
import com.kg.kgj.lock.HandLoginActivity;

import backend.Backend;
import backend.State;

/** The launch, through LauncherActivity's three ways on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherActivityTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	private Intent launch() {
		Activity launcher = Screens.open(LauncherActivity.class);
		// Runs the launcher's delayed hand-on; the next started activity exists only after it.
		Screens.idle(3000);
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void firstUseOpensTheGuideWhichHandsOnToMain() {
		Intent guide = launch();
		assertEquals(WelcomeGuideActivity.class.getName(), guide.getComponent().getClassName());
		Activity screen = Screens.open(guide);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.contentPager);
		// From the guide's last page, next_button hands on to MainActivity.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		screen.findViewById(R.id.next_button).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSavedGestureOpensTheGestureLock() {
		Context app = RuntimeEnvironment.getApplication();
		// Setting FirstUse to false skips the guide, and a gesture saved in handXML then sends the
		// launch to HandLoginActivity.
		app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("FirstUse", false).commit();
		app.getSharedPreferences("handXML", Context.MODE_PRIVATE).edit().putString("password", "0,1,2,5").commit();
		Intent next = launch();
		assertEquals(HandLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("confition", 0));
		assertEquals("1", MyApplication.getinstance().getHandFlag());
	}

	@Test
	public void aLaterLaunchShowsTheStartImageNamedTheTimeBefore() throws Exception {
		// The first launch saves the start image the backend names. The second launch shows that
		// saved image and then saves the new name.
		State.seed("index").put("start_img", "before.png");
		launch();
		State.seed("index").put("start_img", "after.png");
		Activity launcher = Screens.open(LauncherActivity.class);
		ImageView img = (ImageView) launcher.findViewById(R.id.welcome_img);
		Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// The backend's image takes its colour from its name's hash, so the RGB of the first pixel
		// tells which file was drawn.
		assertEquals("before.png".hashCode() & 0xffffff, shown.getPixel(0, 0) & 0xffffff);
		String saved = launcher.getSharedPreferences("launch", Context.MODE_PRIVATE).getString("first", "");
		assertTrue(saved, saved.equals(Backend.file("after.png")));
		// Resets start_img to start.png so later launches see it again.
		State.seed("index").put("start_img", "start.png");
	}
}
