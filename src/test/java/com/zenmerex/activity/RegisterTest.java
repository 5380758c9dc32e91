/*
 * Tests the sign-up screen. A full sign-up logs in, and the account stays on the server. Empty
 * fields are marked one at a time, while mismatched passwords and a taken email only toast. The
 * agreement link opens the web screen. Each case fills the four fields by id and taps the title's
 * right button. Success starts a screen, and failure shows a toast or error mark and starts none.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmerex.AppTest;
import com.zenmerex.conf.URLs;
import com.zenmerex.conf.UserConfig;

import org.junit.Test;

/** RegisterBaseActivity: sign up, which logs in; the agreement link. */
public class RegisterTest extends AppTest {

	@Test
	public void signUpLogsInAndOpensMain() {
		String name = unique("reg");
		MainActivity main = signUp(name, name + "@x.cn", "secret");
		UserConfig config = new UserConfig(main);
		assertEquals(name, config.getUserName());
		assertEquals(name + "@x.cn", config.getUserLoginName());
		// the server holds the account: logging in again works
		config.clean();
		assertEquals(name, new UserConfig(logIn(name + "@x.cn", "secret")).getUserName());
	}

	@Test
	public void emptyFieldsAreMarkedInOrder() {
		RegisterBaseActivity register = open(RegisterBaseActivity.class);
		int[] fields = { R.id.register_input_name, R.id.register_input_mail, R.id.register_input_pd,
				R.id.register_input_pd_re };
		// Each tap marks the first empty field, and typing into it moves the mark on: name, mail,
		// password, repeat.
		for (int field : fields) {
			click(register, R.id.title_right_text);
			assertNotNull(((EditText) register.findViewById(field)).getError());
			type(register, field, "x");
		}
		waitFor("settle", () -> true);
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void differentPasswordsAndTakenEmailToast() {
		String name = unique("taken");
		newUser(name);
		RegisterBaseActivity register = open(RegisterBaseActivity.class);
		type(register, R.id.register_input_name, unique("other"));
		type(register, R.id.register_input_mail, name + "@test.cn");
		type(register, R.id.register_input_pd, "pw123");
		type(register, R.id.register_input_pd_re, "pw124");
		click(register, R.id.title_right_text);
		// The password mismatch toast is checked at once, with no wait.
		assertEquals(register.getString(R.string.toast_password_error), latestToast());

		// With matching passwords the request goes on, and the email already used by newUser is
		// refused.
		type(register, R.id.register_input_pd_re, "pw123");
		click(register, R.id.title_right_text);
		String taken = register.getString(R.string.toast_register_email_error);
		waitFor("the email to be refused", () -> taken.equals(latestToast()));
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void agreementLinkOpensTheAgreementPage() {
		RegisterBaseActivity register = open(RegisterBaseActivity.class);
		click(register, R.id.register_agreement);
		Intent intent = shadowOf(register).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		// The agreement URL comes from the zenmerex.host system property, and the constant, the
		// extra and the loaded page must all equal it.
		String url = "http://" + System.getProperty("zenmerex.host") + "/readme.html";
		assertEquals(url, URLs.USER_PROTOCOL);
		assertEquals(url, intent.getStringExtra("web_url"));

		WebActivity web = open(WebActivity.class, intent);
		assertEquals(web.getString(R.string.about_text_agreement),
				((TextView) web.findViewById(R.id.title_view_text)).getText().toString());
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
