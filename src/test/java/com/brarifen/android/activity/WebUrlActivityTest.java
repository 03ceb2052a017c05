/*
 * Checks WebUrlActivity under Robolectric: which url parameter it loads, how it handles tel:
 * links, whether a finished page is shown depending on connectivity, and how finish steps back
 * through history.
 */
package com.brarifen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.brarifen.android.R;

@RunWith(RobolectricTestRunner.class)
public class WebUrlActivityTest {
	/**
	 * The page expected whenever the url parameter is absent or rejected.
	 */
	private static final String INDEX = "http://m.travelapp.example/web/index";

	/**
	 * Only create() is run, so the activity is built but not started or resumed.
	 */
	private WebUrlActivity create(String url) {
		Uri.Builder data = Uri.parse("brarifen://web").buildUpon();
		if (url != null) {
			data.appendQueryParameter("url", url);
		}
		return Robolectric.buildActivity(WebUrlActivity.class,
				new Intent(Intent.ACTION_VIEW, data.build())).create().get();
	}

	private WebView webView(WebUrlActivity activity) {
		return activity.findViewById(R.id.webView1);
	}

	/**
	 * Builds a fresh activity and returns the last URL its WebView was told to load.
	 */
	private String loaded(String url) {
		return shadowOf(webView(create(url))).getLastLoadedUrl();
	}

	@Test
	public void loadsOnlySiteUrls() {
		assertEquals("http://m.travelapp.example/web/hotel?id=3", loaded("http://m.travelapp.example/web/hotel?id=3"));
		// The host is matched regardless of case and https is accepted; the URL is loaded exactly
		// as given.
		assertEquals("https://M.TravelApp.Example/web/a", loaded("https://M.TravelApp.Example/web/a"));
		// Each case falls back to INDEX: no value, empty, another host, a host that begins with
		// the site name, a subdomain, and a javascript scheme carrying the site host. The URL
		// serves as the assertion message.
		for (String url : new String[] { null, "", "http://evil.test/web/index",
				"http://m.travelapp.example.evil.test/", "http://evil.m.travelapp.example/",
				"javascript://m.travelapp.example/alert(1)" }) {
			assertEquals(url, INDEX, loaded(url));
		}
	}

	@Test
	public void telLinksOpenTheDialer() {
		WebUrlActivity activity = create(null);
		WebView view = webView(activity);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// True means the WebView does not load the link itself; the activity starts a dial intent
		// instead.
		assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:10086"), dial.getData());
		// A site URL returns false and starts no activity.
		assertFalse(client.shouldOverrideUrlLoading(view, "http://m.travelapp.example/web/b"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void finishedPageShowsOnlyWhenOnline() {
		WebUrlActivity activity = create(null);
		WebView view = webView(activity);
		shadowOf(view).getWebViewClient().onPageFinished(view, INDEX);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());

		activity = create(null);
		view = webView(activity);
		// A null active network makes the activity see itself as offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		shadowOf(view).getWebViewClient().onPageFinished(view, INDEX);
		// Only "not VISIBLE" is checked, so invisible and gone both pass.
		assertFalse(view.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void finishStepsBackThroughHistory() {
		WebUrlActivity activity = create(null);
		WebView view = webView(activity);
		shadowOf(view).pushEntryToHistory(INDEX);
		shadowOf(view).pushEntryToHistory("http://m.travelapp.example/web/b");
		// With history to go back to, the first finish goes back once and does not finish; per the
		// asserts, the second one finishes.
		activity.finish();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.finish();
		assertTrue(activity.isFinishing());
	}
}
