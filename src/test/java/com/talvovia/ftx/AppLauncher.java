package com.talvovia.ftx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of the README's run command (not a test of a job): starts the server's stand-in
 * and the launcher activity, lets the app run until it settles on a screen, prints that screen and
 * its texts and saves a screenshot to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher extends AppTestBase {

	@Test
	public void run() throws Exception {
		Activity screen = launch().get();
		long quiet = System.currentTimeMillis();
		while (System.currentTimeMillis() - quiet < 6000) {
			waitFor(() -> false, 200);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				screen = open(next);
				quiet = System.currentTimeMillis();
			}
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Texts: " + texts(root));
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screen.png");
		try (FileOutputStream fo = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}
}
