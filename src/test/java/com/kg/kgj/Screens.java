package com.kg.kgj;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.kg.kgj.activity.LoginActivity;
import com.kg.kgj.tool.Contest;

import backend.Backend;
import backend.Member;
import backend.Req;
import backend.State;

/** What the start class and the tests share: the backend stand-in, and following the screens as a user sees them. */
public class Screens {

	/** Starts the backend stand-in (once per JVM) and points the app's setting Contest.URL at it. */
	public static void backend() throws IOException {
		Contest.URL = Backend.start();
	}

	/** A member created in the backend's state (as registering does), logged in through LoginActivity. */
	public static Member member(String mobile) {
		// One fixed password is used for both creating and logging in, so the two always match.
		Member member = State.addMember(mobile, "abc123");
		// The member is created before login, so the backend already knows the mobile when the
		// login form arrives.
		login(mobile, "abc123");
		return member;
	}

	/** The forms that the app has posted to a backend path (e.g. "gold_exp/buy_gold"), oldest first. */
	public static List<Map<String, String>> posts(String path) {
		List<Map<String, String>> forms = new ArrayList<Map<String, String>>();
		// Copies under the list's own lock; the result holds the same param maps, not copies of
		// them.
		synchronized (Backend.posts) {
			for (Req req : Backend.posts) {
				// The match is exact after the fixed "/1_2/" prefix, so "gold_exp/buy_gold"
				// matches only "/1_2/gold_exp/buy_gold".
				if (req.path.equals("/1_2/" + path)) {
					forms.add(req.params);
				}
			}
		}
		return forms;
	}

	/** Logs in through LoginActivity as a user does; returns the screen. */
	public static Activity login(String mobile, String password) {
		Activity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.et_phone_pwd)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** Types digits on the screen's payment keypad (keyboard_view), as a user pressing its keys. */
	public static void keypad(Activity screen, String digits) {
		KeyboardView keyboard = (KeyboardView) screen.findViewById(R.id.keyboard_view);
		try {
			// KeyboardView exposes its listener only through a protected getter, so reflection
			// reaches the listener the screen registered and sends keys to it without touch
			// events.
			Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
			listener.setAccessible(true);
			// Each char is passed as its code, e.g. '4' as 52, which is what a '0'..'9' range
			// check on the code expects.
			for (char digit : digits.toCharArray()) {
				((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(digit, new int[] { digit });
			}
		} catch (ReflectiveOperationException e) {
			// A missing method becomes an unchecked exception and fails the test.
			throw new IllegalStateException(e);
		}
	}

	/** The screens opened in this test and not yet destroyed. */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Opens a screen the way the system does for its intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The class comes from the intent's component, so only intents that name a class can
			// be opened.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() runs create, start, postCreate, resume and visible, the way the system
			// brings a screen to the front.
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			// Recorded so idle() can destroy the screen once it finishes.
			screens.add(controller);
			// idle(0) runs tasks already due, such as work posted during onCreate, and cleans up
			// finished screens before returning.
			idle(0);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T extends Activity> T open(Class<T> cls) {
		return open(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The screen that the given one started last, opened; null when it started none. */
	public static Activity next(Activity from) {
		// Reads the shadow's record of started activities; the intent returned is taken off that
		// record, so a second call does not return it again.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : open(intent);
	}

	/** Runs the main looper's tasks due within the given milliseconds (animations, posted work), then destroys the
	 *  screens that have finished, as the system does. */
	public static void idle(long millis) {
		// Moves the main looper's clock forward by millis and runs whatever falls due, so a 3 s
		// delay needs an idle of at least 3000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		destroy(false);
	}

	/** Destroys the screens that have finished, or all still open when the test ends (see TestApplication). */
	static void destroy(boolean all) {
		// Iterator.remove drops entries during the loop; each screen is paused and stopped before
		// it is destroyed, as in the system's lifecycle order.
		for (Iterator<ActivityController<?>> it = screens.iterator(); it.hasNext();) {
			ActivityController<?> screen = it.next();
			// With all set, isFinishing is ignored and every screen still open is destroyed.
			if (all || screen.get().isFinishing()) {
				it.remove();
				screen.pause().stop().destroy();
			}
		}
	}

	/** The texts a user sees on the screen, in layout order. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts a user sees in one view (a page, a dialog), in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// An invisible or gone view is skipped with its whole subtree, so hidden pages and the
		// children of hidden groups are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews, so labels and typed input are listed; empty texts
		// are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Depth first, each parent before its children, and children in index order.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the screen into target/screens/NAME.png. */
	public static void save(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// At least 1x1 because createBitmap rejects zero sizes, as for a screen that has not been
		// laid out yet.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// A relative path, so images land under the working directory the tests run in.
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		// PNG is lossless, and the quality value of 100 is ignored for it.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
