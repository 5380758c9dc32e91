/*
 * Tests LoginActivity as the start screen. With a login saved by newUser, it opens MainActivity by
 * itself, finishes, and keeps the user id, the login name and the location set on the shadow
 * LocationManager in UserConfig. Without a saved login, it starts nothing until its register or
 * login button is tapped. A first back press only shows the exit toast.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;

import com.zenmerex.AppTest;
import com.zenmerex.conf.UserConfig;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start screen: automatic login with a saved login, else the login / register choice. */
public class StartTest extends AppTest {

	@Test
	public void savedLoginLogsInByItselfAndOpensMain() {
		String name = unique("start");
		MainActivity first = newUser(name); // saves the login in UserConfig
		int id = new UserConfig(first).getUserId();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.4);
		fix.setLatitude(39.9);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The shadow's last known location supplies the 116.4 / 39.9 that the automatic login is
		// expected to store as longitude and latitude.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		LoginActivity login = open(LoginActivity.class);
		next(login, MainActivity.class);
		assertEquals(true, login.isFinishing());
		UserConfig config = new UserConfig(login);
		assertEquals(id, config.getUserId());
		// newUser registers the login name as the unique name plus "@test.cn".
		assertEquals(name + "@test.cn", config.getUserLoginName());
		assertEquals("116.4", config.getLongitude()); // from the location stand-in
		assertEquals("39.9", config.getLatitude());
	}

	@Test
	public void withoutSavedLoginOffersLoginAndRegister() {
		LoginActivity login = open(LoginActivity.class);
		waitFor("settle", () -> true);
		assertNull(shadowOf(login).getNextStartedActivity()); // no automatic login
		click(login, R.id.button_register);
		// getNextStartedActivity removes the intent it returns, so the check after the login tap
		// sees only that button's intent.
		assertEquals(RegisterBaseActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Going to registration must leave the start screen open.
		assertFalse(login.isFinishing());
		click(login, R.id.button_login);
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstBackOnlyToasts() throws Exception {
		// EXIT_TIME is static: a back pressed by an earlier test of this JVM within 2 s would exit
		Field exitTime = LoginActivity.class.getDeclaredField("EXIT_TIME");
		exitTime.setAccessible(true);
		// A null target works because the field is static; with a last press at 0, the current
		// time is far more than 2 s later, so the press below counts as the first.
		exitTime.setLong(null, 0);
		LoginActivity login = open(LoginActivity.class);
		// Only the key-down event is sent, and that alone must raise the toast.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(login.getString(R.string.toast_press_exit), latestToast());
		// One press must not close the screen.
		assertFalse(login.isFinishing());
	}
}
