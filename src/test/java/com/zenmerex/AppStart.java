package com.zenmerex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmerex.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): Robolectric hosts the app as Android would. It launches LoginActivity with the
 * backend replacement running, prints the texts the screen shows, saves a PNG of it and ends.
 * With -Dstart.signup=NAME,EMAIL,PASSWORD it signs up through the app's register screen first,
 * which logs in and opens the main screen, and shows that instead.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Activity screen = open(LoginActivity.class);
		String signUp = System.getProperty("start.signup", "");
		if (!signUp.isEmpty()) {
			String[] user = signUp.split(",");
			screen = signUp(user[0], user[1], user[2]);
		}
		waitFor("the screen to settle", () -> true);
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		printTexts(screen.getWindow().getDecorView());
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("start.png", "target/start/screen.png")).getAbsoluteFile();
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + png);
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
