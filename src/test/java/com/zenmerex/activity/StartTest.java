package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import com.zenmerex.AppTest;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void withoutSavedLoginOffersLoginAndRegister() {
		LoginActivity login = open(LoginActivity.class);
		Button loginButton = login.findViewById(R.id.button_login);
		Button registerButton = login.findViewById(R.id.button_register);
		assertNotNull(loginButton);
		assertNotNull(registerButton);
		loginButton.performClick();
		assertEquals(UserLoginActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
