/*
 * Hooks the app's own application class into Robolectric's per-test lifecycle; only afterTest does
 * any work, and the other two hooks stay empty because the TestLifecycleApplication interface
 * requires them.
 */
package com.kg.kgj;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

import com.kg.kgj.application.MyApplication;

/** The app's MyApplication as Robolectric runs it (robolectric.properties names it). After each test it destroys the
 *  screens still open, as the system does when the app's process ends: the app's threads that outlive a test (the
 *  home slides, the SMS countdowns) then change only detached views, and no stale window lays itself out while
 *  Robolectric sets up the next test (where it failed for want of an ActivityThread). */
public class TestApplication extends MyApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		// Robolectric calls this after each test method's assertions, so every test leaves the
		// shared application with no open screen.
		Screens.destroy(true);
	}
}
