/*
 * Tests logging in with email and password. A registered user whose stored profile was cleared
 * logs back in and gets the same name, id and login name saved. Empty fields get errors without
 * leaving the screen, and a wrong password shows the server's message and stores no user id.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zenmerex.AppTest;
import com.zenmerex.conf.UserConfig;

import org.junit.Test;

/** UserLoginActivity: email and password against the server. */
public class LoginTest extends AppTest {

	@Test
	public void rightLoginOpensMainAndSavesProfile() {
		String name = unique("login");
		UserConfig config = new UserConfig(newUser(name));
		int id = config.getUserId();
		// Clearing the saved profile logs the user out; the id was read first so it can be
		// compared with the one stored after login.
		config.clean(); // logged out

		MainActivity main = logIn(name + "@test.cn", "pw123");
		config = new UserConfig(main);
		assertEquals(name, config.getUserName());
		assertEquals(id, config.getUserId());
		assertEquals(name + "@test.cn", config.getUserLoginName());
	}

	@Test
	public void emptyFieldsAreMarked() {
		UserLoginActivity login = open(UserLoginActivity.class);
		click(login, R.id.title_right_text);
		assertNotNull(((EditText) login.findViewById(R.id.login_username)).getError());
		type(login, R.id.login_username, "someone@test.cn");
		click(login, R.id.title_right_text);
		assertNotNull(((EditText) login.findViewById(R.id.login_password)).getError());
		// An always-true wait lets pending work run once before checking that no screen was
		// started.
		waitFor("settle", () -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordToastsServerMessage() {
		String name = unique("wrong");
		new UserConfig(newUser(name)).clean();
		UserLoginActivity login = open(UserLoginActivity.class);
		type(login, R.id.login_username, name + "@test.cn");
		type(login, R.id.login_password, "not-it");
		click(login, R.id.title_right_text);
		waitFor("the server's message", () -> "密码错误".equals(latestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		// Zero is the stored user id when the profile was cleared and no login succeeded.
		assertEquals(0, new UserConfig(login).getUserId());
	}
}
