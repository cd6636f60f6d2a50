/*
 * A manual runner rather than a check: it asserts nothing. It builds an intent from system
 * properties and starts URLyMain under Robolectric with StubServer running. It then prints every
 * visible non-empty text in the window and in the latest dialog if it is showing, and renders the
 * window to a 480×800 PNG. With neither text nor file set the action defaults to MAIN, otherwise
 * to SEND, and the action property overrides both.
 */
package com.talnorel.apps.urly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/**
 * The host's part: starts URLyMain under Robolectric as a launcher or a sharing app would, with the
 * stand-ins running, prints the texts its window shows and writes a picture of it.
 * mvn test -Dtest=Launch [-Daction=...] [-Dtext=...] [-Dfile=...] [-Dpng=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		StubServer.start();
		String text = System.getProperty("text");
		String file = System.getProperty("file");
		// For example, -Dtext=hi with no action gives ACTION_SEND with type text/plain.
		Intent intent = new Intent(System.getProperty("action", text == null && file == null ? Intent.ACTION_MAIN : Intent.ACTION_SEND));
		if (text != null) {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		// When both text and file are given, the file's MIME type replaces text/plain and both
		// extras stay.
		if (file != null) {
			String extension = MimeTypeMap.getFileExtensionFromUrl(file);
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			// Extensions with no known MIME type fall back to the generic binary type.
			intent.setType(type == null ? "application/octet-stream" : type);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file).getAbsoluteFile()));
		}
		URLyMain main = Robolectric.buildActivity(URLyMain.class, intent).setup().get();
		// A fixed 30 rounds of idle plus a 100 ms sleep, about 3 s, give background work time to
		// post results; nothing checks that the work has finished.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		View window = main.getWindow().getDecorView();
		System.out.println("Window: " + main.getTitle());
		print(window);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView());
		}
		// The decor view is measured and laid out by hand, since nothing else gives it a size;
		// EXACTLY fixes it at 480×800.
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File png = new File(System.getProperty("png", "target/urly.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png);
	}

	private static void print(View view) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
