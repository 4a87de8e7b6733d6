/*
 * Walks the app from its launcher screen through each screen it starts, using Screens to open,
 * idle, print texts and save images; the walk ends when a screen starts no other. MainActivity and
 * WelcomeGuideActivity get extra steps: the tabs are clicked in turn, and the guide is paged to
 * its end and its button clicked, so Screens.next finds what follows.
 */
package com.kg.kgj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.kg.kgj.activity.LauncherActivity;
import com.kg.kgj.activity.MainActivity;
import com.kg.kgj.activity.WelcomeGuideActivity;

/**
 * Starts the app (not a test): the backend stand-in, then the manifest's launcher screen, its animations, and each
 * screen it hands on to until one rests; prints each screen's texts and saves it as target/screens/N-Name.png.
 * On MainActivity it chooses each of the four tabs with its radio button and prints and saves each page.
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
		// n numbers the saved images in visit order, e.g. "1-LauncherActivity".
		for (int n = 1; screen != null; n++) {
			// Five seconds of looper time lets delays and animations run, so a screen that
			// forwards itself has already started its successor before next() looks.
			Screens.idle(5000);
			System.out.println("== " + screen.getClass().getSimpleName() + ": " + Screens.texts(screen));
			Screens.save(screen, n + "-" + screen.getClass().getSimpleName());
			if (screen instanceof MainActivity) {
				// the tabs under the pager, in their order on screen
				ViewPager pager = (ViewPager) screen.findViewById(R.id.id_vp_viewpager);
				// t + 1 numbers the saved tab images, so radiobutton4, the third entry, is saved
				// as tab3.
				int[] tabs = { R.id.radiobutton, R.id.radiobutton2, R.id.radiobutton4, R.id.radiobutton3 };
				for (int t = 0; t < tabs.length; t++) {
					RadioButton tab = (RadioButton) screen.findViewById(tabs[t]);
					tab.performClick();
					Screens.idle(1000);
					// The page is read from the pager after the click rather than assumed from t,
					// so the output shows which page each tab actually selected.
					int page = pager.getCurrentItem();
					System.out.println("== MainActivity tab " + tab.getText() + " (page " + page + "): "
							+ Screens.texts(((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView()));
					Screens.save(screen, n + "-MainActivity-tab" + (t + 1));
				}
			}
			if (screen instanceof WelcomeGuideActivity) {
				// the first-use guide rests until the user pages to its end and enters
				ViewPager pager = (ViewPager) screen.findViewById(R.id.contentPager);
				// Jumps straight to the last page, then clicks the button there, which leads the
				// guide on to its next screen.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				screen.findViewById(R.id.next_button).performClick();
			}
			// Follows the screen the current one started; null ends the loop.
			screen = Screens.next(screen);
		}
	}
}
