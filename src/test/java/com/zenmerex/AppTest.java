package com.zenmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmerex.activity.MainActivity;
import com.zenmerex.activity.R;
import com.zenmerex.activity.RegisterBaseActivity;
import com.zenmerex.activity.UserLoginActivity;

import backend.BackendServer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the backend replacement runs on 127.0.0.1 (one per JVM, reached through the
 * zenmerex.host setting that URLs reads), and the helpers below drive the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final AtomicInteger SEQUENCE = new AtomicInteger();

	static {
		if (System.getProperty("zenmerex.host") == null) {
			try {
				BackendServer server = BackendServer.start("127.0.0.1", 0);
				System.setProperty("zenmerex.host", "127.0.0.1:" + server.port());
			} catch (IOException e) {
				throw new ExceptionInInitializerError(e);
			}
		}
	}

	/** A name no other test uses, for users and their emails. */
	protected static String unique(String prefix) {
		return prefix + System.nanoTime() % 100000 + "n" + SEQUENCE.incrementAndGet();
	}

	/** Runs the main looper until the condition holds; requests answer on background threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the activity to start the given screen, then opens it with that intent. */
	protected static <A extends Activity> A next(Activity from, Class<A> type) {
		waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	protected static <A extends Activity> A open(Class<A> type, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	protected static <A extends Activity> A open(Class<A> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		EditText edit = activity.findViewById(id);
		assertNotNull(edit);
		edit.setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/** The text of the newest toast (CustomToast puts it in toast_text), or null when none showed. */
	protected static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** Registers through RegisterBaseActivity, which logs the user in; returns the main screen. */
	protected static MainActivity signUp(String name, String email, String password) {
		RegisterBaseActivity register = open(RegisterBaseActivity.class);
		type(register, R.id.register_input_name, name);
		type(register, R.id.register_input_mail, email);
		type(register, R.id.register_input_pd, password);
		type(register, R.id.register_input_pd_re, password);
		click(register, R.id.title_right_text);
		return next(register, MainActivity.class);
	}

	/** A new user, signed up and logged in; its email is name + "@test.cn", its password "pw123". */
	protected static MainActivity newUser(String name) {
		return signUp(name, name + "@test.cn", "pw123");
	}

	/** Logs in through UserLoginActivity; returns the main screen. */
	protected static MainActivity logIn(String email, String password) {
		UserLoginActivity login = open(UserLoginActivity.class);
		type(login, R.id.login_username, email);
		type(login, R.id.login_password, password);
		click(login, R.id.title_right_text);
		return next(login, MainActivity.class);
	}
}
