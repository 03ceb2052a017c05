package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * A plain stand-in for Umeng's analytics SDK, which no registry here serves: each call only logs
 * one line, and nothing is reported anywhere.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
