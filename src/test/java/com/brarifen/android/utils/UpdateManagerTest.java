/*
 * Serves version.json and new.apk on loopback port 80, then resumes WebUrlActivity and relies on
 * that to start the version check. A newer versionCode must lead to a notice dialog, a download
 * and an install intent whose file matches the served bytes. The same version or a missing file
 * must show no dialog. A semaphore counts served requests so a test can wait for the check.
 */
package com.brarifen.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.brarifen.android.R;
import com.brarifen.android.activity.WebUrlActivity;
import com.sun.net.httpserver.HttpServer;

/** Runs against an update server on port 80 of this machine, reached by the site's name. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	/**
	 * The bytes served as the APK; the installed file is compared with them byte for byte.
	 */
	private static final byte[] apk = "PK\3\4 a placeholder apk".getBytes();
	private HttpServer server;
	/**
	 * Points at this server's /app/new.apk. Tests may replace it, and null makes version.json
	 * answer 404.
	 */
	private String version = "{\"versionCode\": 2, \"url\": \"http://m.travelapp.example/app/new.apk\"}";
	/**
	 * Released once per served request, whatever its status.
	 */
	private final Semaphore served = new Semaphore(0);

	@Before
	public void startServer() throws Exception {
		// Port 80, because the version URL names no port.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/app/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/app/new.apk") ? apk
					: path.equals("/app/version.json") && version != null ? version.getBytes() : null;
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body != null ? body : new byte[0]);
			}
			served.release();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private WebUrlActivity resume() {
		return Robolectric.buildActivity(WebUrlActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("brarifen://web"))).setup().get();
	}

	/** Idles the main looper until found gives something, for ten seconds at most. */
	private <T> T await(Callable<T> found) throws Exception {
		T t = null;
		// Up to 100 rounds of 100 ms; each round runs posted tasks and then polls. Returns null if
		// nothing turns up.
		for (int i = 0; i < 100 && t == null; i++, Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idle();
			t = found.call();
		}
		return t;
	}

	/** Waits for the version check's request, then lets its answer be handled. */
	private void awaitAnswer() throws Exception {
		// The result is ignored, so a timeout simply continues. The sleep gives the worker thread
		// time to parse and post before idle runs what was posted.
		served.tryAcquire(10, TimeUnit.SECONDS);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		WebUrlActivity activity = resume();
		// The notice is posted from the version check's worker thread, so it is polled for.
		AlertDialog notice = await(ShadowAlertDialog::getLatestAlertDialog);
		assertEquals(activity.getString(R.string.soft_update_title), shadowOf(notice).getTitle());
		// Clicking starts the download thread; the install intent is then polled for.
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = await(shadowOf(activity)::getNextStartedActivity);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's file path points to the cached download.
		assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void sameVersionOrMissingFileShowsNothing() throws Exception {
		// versionCode 1 is treated as the installed one, so it is not newer.
		version = "{\"versionCode\": 1, \"url\": \"http://m.travelapp.example/app/new.apk\"}";
		resume();
		awaitAnswer();
		// The server now answers 404, HttpUtils passes null, and no dialog follows.
		version = null;
		resume();
		awaitAnswer();
		// Neither run may have shown a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
