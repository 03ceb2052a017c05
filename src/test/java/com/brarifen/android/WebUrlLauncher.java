package com.brarifen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.brarifen.android.activity.WebUrlActivity;

/**
 * The start: runs WebUrlActivity under Robolectric with the url given as -Durl and prints what it
 * shows. Asserts nothing; its name keeps it out of a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class WebUrlLauncher {
	@Test
	public void run() throws Exception {
		// Sends android.util.Log output to the console, so the activity's logging appears next to
		// the printed results.
		ShadowLog.stream = System.out;
		Uri.Builder data = Uri.parse("brarifen://web").buildUpon();
		// Without the property no url parameter is added, and the activity picks its own page.
		if (System.getProperty("url") != null) {
			data.appendQueryParameter("url", System.getProperty("url"));
		}
		WebUrlActivity activity = Robolectric.buildActivity(WebUrlActivity.class,
				new Intent(Intent.ACTION_VIEW, data.build())).setup().get();
		WebView webView = activity.findViewById(R.id.webView1);
		String url = shadowOf(webView).getLastLoadedUrl();
		// Robolectric's WebView fetches nothing and fires no client callbacks, so the
		// page-finished handling is started by hand.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		// Thirty rounds of idling with 100 ms sleeps, about three seconds, let work from
		// background threads reach the main looper before the results are read.
		for (int i = 0; i < 30; i++, Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("loaded: " + url);
		System.out.println("visible: " + webView.isShown());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// Null when no dialog has been shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + (dialog == null ? null
				: shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()));
	}
}
