/*
 * Tests the profile screen. It opens read-only, 编辑 turns it editable, and the same title button
 * saves to the server and toasts the result. save taps that button and returns the first new
 * toast, so the screen must already be in edit mode. Saved fields are checked by logging in again
 * and reopening the screen. Other cases cover an email taken by another user, a cleared age, a
 * save with no network and an avatar kept when none was picked.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zenmerex.AppTest;
import com.zenmerex.conf.UserConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** PersonalActivity: the profile, editing it (saved on the server), the avatar dialog. */
public class PersonalTest extends AppTest {

	private static String field(PersonalActivity me, int id) {
		return ((EditText) me.findViewById(id)).getText().toString();
	}

	/** Taps 编辑/完成 and, when saving, waits for the server's answer; returns the toast. */
	private static String save(PersonalActivity me) {
		// Counting toasts before the tap makes the wait pass only on the save's own answer.
		int toasts = ShadowToast.shownToastCount();
		click(me, R.id.title_right_text);
		waitFor("the profile saved", () -> ShadowToast.shownToastCount() > toasts);
		return latestToast();
	}

	private static void pickHead(PersonalActivity me, int headId) {
		click(me, R.id.personal_head);
		// The avatar choices are views in the dialog that tapping the head opens.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(headId).performClick();
	}

	@Test
	public void editedProfileIsUsedByTheNextLogin() {
		String name = unique("pe");
		newUser(name);
		AboutActivity about = open(AboutActivity.class);
		click(about, R.id.about_me);
		PersonalActivity me = next(about, PersonalActivity.class);
		assertEquals(name, field(me, R.id.personal_name));
		assertEquals(name + "@test.cn", field(me, R.id.personal_email));
		// A new user's age shows as 0.
		assertEquals("0", field(me, R.id.personal_age));
		assertFalse(me.findViewById(R.id.personal_name).isEnabled());
		click(me, R.id.personal_head);// 未编辑时不能换头像
		assertEquals("请先点击编辑再修改头像", latestToast());

		// This tap enters edit mode; save taps the same button again to store the changes.
		click(me, R.id.title_right_text);
		String newName = unique("新名"), email = unique("new") + "@test.cn";
		type(me, R.id.personal_name, newName);
		type(me, R.id.personal_age, "23");
		type(me, R.id.personal_email, email);
		type(me, R.id.personal_password, "secret9");
		type(me, R.id.personal_local, "杭州西湖");
		click(me, R.id.personal_sex_gril);
		pickHead(me, R.id.head_05);
		assertEquals("修改成功", save(me));

		// The new email and password must now work for login.
		logIn(email, "secret9");
		PersonalActivity again = open(PersonalActivity.class);
		assertEquals(newName, field(again, R.id.personal_name));
		assertEquals(email, field(again, R.id.personal_email));
		assertEquals("23", field(again, R.id.personal_age));
		assertEquals("杭州西湖", field(again, R.id.personal_local));
		assertTrue(((RadioButton) again.findViewById(R.id.personal_sex_gril)).isChecked());
		ImageView head = again.findViewById(R.id.personal_head);
		// The avatar is checked by the drawable resource it came from: 05, matching head_05 picked
		// above.
		assertEquals(R.drawable.person_head_img_05, shadowOf(head.getDrawable()).getCreatedFromResId());

		UserLoginActivity login = open(UserLoginActivity.class);// 旧密码不能再登录
		type(login, R.id.login_username, email);
		// pw123 is the password these tests log in with after newUser, so it was the old one here.
		type(login, R.id.login_password, "pw123");
		click(login, R.id.title_right_text);
		waitFor("the login refused", () -> "密码错误".equals(latestToast()));
	}

	@Test
	public void anEmailOfAnotherUserIsRefused() {
		String other = unique("pa"), mine = unique("pb");
		newUser(other);
		newUser(mine);
		PersonalActivity me = open(PersonalActivity.class);
		click(me, R.id.title_right_text);
		type(me, R.id.personal_email, other + "@test.cn");
		assertEquals("该邮箱已被其他用户使用", save(me));
		// The refused save keeps the stored login name, and the old email still logs in.
		assertEquals(mine + "@test.cn", new UserConfig(me).getUserLoginName());
		logIn(mine + "@test.cn", "pw123");
	}

	/** A cleared age keeps the saved one, as the server does; a save the network loses says it failed. */
	@Test
	public void clearedAgeAndLostSave() {
		newUser(unique("pf"));
		PersonalActivity me = open(PersonalActivity.class);
		click(me, R.id.title_right_text);
		type(me, R.id.personal_age, "");
		assertEquals("修改成功", save(me));
		// The reopened screen still shows the saved age 0.
		assertEquals("0", field(open(PersonalActivity.class), R.id.personal_age));

		click(me, R.id.title_right_text);
		// With no network the save toasts the update-error text.
		offline(() -> assertEquals(str(R.string.toast_update_info_error), save(me)));
	}

	@Test
	public void savingWithoutPickingAnAvatarKeepsTheUsersOwn() {
		newUser(unique("pc"));
		PersonalActivity first = open(PersonalActivity.class);
		click(first, R.id.title_right_text);
		pickHead(first, R.id.head_05);
		assertEquals("修改成功", save(first));

		String name = unique("pd");// 另一个用户在同一台手机上只改名字
		// The second user's head must stay 0, not take the first user's avatar 05.
		newUser(name);
		PersonalActivity me = open(PersonalActivity.class);
		click(me, R.id.title_right_text);
		type(me, R.id.personal_name, name + "x");
		assertEquals("修改成功", save(me));
		logIn(name + "@test.cn", "pw123");
		assertEquals("0", new UserConfig(me).getUserHead());
	}
}
