/*
 * Gives each test class one StubServer, started before its first test and stopped after its last.
 * Before each test it points the app's server and maps hosts at that server, signs out of Facebook
 * and drops Glide. Subclasses drive real activities through Robolectric and poll with waitFor,
 * which keeps running the main looper until a condition holds. texts flattens a screen into
 * newline-joined strings, so assertions read what the user would read.
 */
package com.welmera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.welmera.server.StubServer;
import com.welmera.util.Config;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Base of the app's tests: one backend replacement per test class, the app's host settings
 * pointed at it, and helpers that wait for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so every test of a class shares one server and its data; tests that change server.db
	 * put the rows back in a finally block.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() {
		Config.setServerHost(app(), server.url());
		Config.setMapsHost(app(), server.url());
		LoginManager.setSignedInProfile(null, null);
		AccessToken.setCurrentAccessToken(null);
	}

	/** Signs in through the sign-in screen, as the user would, and waits until the app has moved on to its home. */
	protected static void signIn(String userName, String password) throws Exception {
		SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.sign_in_user_name_edit_text)).setText(userName);
		((EditText) screen.findViewById(R.id.sign_in_password_edit_text)).setText(password);
		// Cleared before the click so the wait sees only what the sign-in itself starts, and again
		// afterwards so a test's own getNextStartedActivity check never picks it up.
		shadowOf(app()).clearNextStartedActivities();
		screen.findViewById(R.id.sign_in_button).performClick();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		shadowOf(app()).clearNextStartedActivities();
	}

	/** The user shell as the splash and sign-in screens open it. */
	protected static BaseActivityUsers shell() {
		return Robolectric.buildActivity(BaseActivityUsers.class,
				new Intent(app(), BaseActivityUsers.class).putExtra("data", "value")).setup().get();
	}

	/**
	 * Glide is one instance for the whole run: a load still running when a test ends would answer
	 * to that test's main looper, and the next test's load of the same picture would wait on it.
	 * It is let go as each test begins, not as it ends: a frame that the last test's screens still
	 * draw while the next test sets up must find Glide there, since a new one can't be made then.
	 */
	@Before
	public void forgetImageLoads() throws Exception {
		// tearDown is not public, so it is looked up by name and opened; invoke takes null because
		// the method is static, and a missing method fails every test in setup.
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 15000 ms deadline with 20 ms pauses between checks gives at most about 750 rounds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until every request sent so far has been answered (a reply reaching a screen that has gone crashes it). */
	protected static void answered() throws Exception {
		// The serial executor runs one task at a time in order, so this empty task is done only
		// after every AsyncTask queued before it there.
		FutureTask<Void> queued = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(queued);
		waitFor(queued::isDone);
		// Those tasks post their results to the main looper; idling it once lets the results reach
		// the screens.
		idle(0);
	}

	/** Lets posted and delayed work of the main looper run. */
	protected static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Every visible text of the activity's window, joined by newlines. */
	protected static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Skips hidden and gone views with all their children, so text under a hidden container
		// never counts.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is a TextView too, so typed text is included; empty texts add no blank lines,
		// and the depth-first walk keeps rows in screen order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
