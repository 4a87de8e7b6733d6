package com.kg.kgj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.kg.kgj.activity.LauncherActivity;
import com.kg.kgj.activity.WelcomeGuideActivity;

/**
 * Starts the app (not a test): the backend stand-in, then the manifest's launcher screen, its animations, and each
 * screen it hands on to until one rests; prints each screen's texts and saves it as target/screens/N-Name.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Screens.backend();
		Activity screen = Screens.open(LauncherActivity.class);
		for (int n = 1; screen != null; n++) {
			Screens.idle(5000);
			System.out.println("== " + screen.getClass().getSimpleName() + ": " + Screens.texts(screen));
			Screens.save(screen, n + "-" + screen.getClass().getSimpleName());
			if (screen instanceof WelcomeGuideActivity) {
				// the first-use guide rests until the user pages to its end and enters
				ViewPager pager = (ViewPager) screen.findViewById(R.id.contentPager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				screen.findViewById(R.id.next_button).performClick();
			}
			screen = Screens.next(screen);
		}
	}
}
