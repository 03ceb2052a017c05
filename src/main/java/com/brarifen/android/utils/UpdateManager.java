/*
 * Checks the update server's JSON on a background thread and compares its versionCode with the
 * installed package's. When the server's is higher, it shows an update dialog on the main thread.
 * Accepting leads to a download dialog and a second worker thread that writes the APK into the
 * cache directory and posts progress back. A completed download is handed to the package
 * installer. All UI work goes through mHandler, and the cancelUpdate flag is shared between the
 * download dialog's cancel button and the download thread.
 */
package com.brarifen.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarifen.android.R;

/**
 * Asks the update server for the newest version and, when it is newer than the installed one,
 * offers to download its APK and hand it to the installer.
 */
public class UpdateManager {
	/**
	 * The JSON answer must hold "versionCode" and "url"; the check reads both.
	 */
	private static final String version_url = "http://m.travelapp.example/app/version.json";
	/**
	 * The file keeps a fixed name in the cache directory, so each download overwrites the previous
	 * one.
	 */
	private static final String apk_name = "update.apk";
	private Context mContext;
	/**
	 * Bound to the main looper, so code on either worker thread can post dialog and progress
	 * updates to the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;
	/**
	 * Volatile because the cancel button and the download thread both write it, and the download
	 * loop reads it on its worker thread.
	 */
	private volatile boolean cancelUpdate;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检测软件更新: the request runs on a background thread, the dialog is shown on the main thread.
	 */
	public void checkUpdate() {
		// The HTTP tests show httpGet delivers its callbacks before it returns, so the request
		// gets its own thread to keep the caller from blocking.
		new Thread() {
			@Override
			public void run() {
				HttpUtils.httpGet(version_url, new HttpUtils.CallBack() {
					public void onStart() {
					}

					public void onNetError() {
					}

					public void onTimeOut() {
					}

					public void onFinish(String response) {
						// The HTTP tests show a non-200 answer arrives as null; nothing is shown
						// then.
						if (response == null) {
							return;
						}
						try {
							JSONObject json = new JSONObject(response);
							final String url = json.getString("url");
							// Example: server 2, installed 1 shows the dialog; 1 against 1 shows
							// nothing. A missing url or versionCode throws JSONException first, so
							// no dialog appears.
							if (json.getInt("versionCode") > getVersionCode()) {
								// Dialogs must be built on the UI thread, so the call is posted
								// from the worker thread.
								mHandler.post(new Runnable() {
									public void run() {
										showNoticeDialog(url);
									}
								});
							}
						} catch (JSONException e) {// 版本信息无法解析
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Returns 0 if the own package cannot be found, so any positive server versionCode then counts
	 * as newer.
	 */
	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog(final String url) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The notice is closed before the download dialog opens, so only
								// one is on screen.
								dialog.dismiss();
								showDownloadDialog(url);
							}
						})
				.setNegativeButton(R.string.soft_update_later, null).show();
	}

	/**
	 * 显示下载对话框, whose cancel button stops the download.
	 */
	private void showDownloadDialog(String url) {
		// The inflated layout must contain update_progress, which the download thread later
		// updates.
		View v = LayoutInflater.from(mContext).inflate(R.layout.soft_update, null);
		mProgress = v.findViewById(R.id.update_progress);
		// Reset before each download, because an earlier cancel or failure leaves it true.
		cancelUpdate = false;
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_updating).setView(v)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The loop tests this flag before each read, so at most the
								// current buffer is still written; the partial file stays in the
								// cache directory.
								cancelUpdate = true;
							}
						}).show();
		// Runs after mProgress is assigned, so progress posts always find the bar.
		downloadApk(url);
	}

	/**
	 * 下载apk文件 into the cache directory, then starts the installer once it is complete.
	 */
	private void downloadApk(final String url) {
		new Thread() {
			@Override
			public void run() {
				final File apkFile = new File(mContext.getCacheDir(), apk_name);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// This is -1 when the server sends no length; the progress formula below
					// depends on it.
					int length = conn.getContentLength();
					byte[] buf = new byte[1024];
					long count = 0;
					int numread;
					try (InputStream is = conn.getInputStream();
							FileOutputStream fos = new FileOutputStream(apkFile)) {
						// The cancel test comes first, so no further read happens once cancelled;
						// read returns -1 at end of stream.
						while (!cancelUpdate && (numread = is.read(buf)) > 0) {
							fos.write(buf, 0, numread);
							count += numread;
							// Example: length 2048 gives 50 after the first 1024-byte read and 100
							// after the second. An unknown length keeps the bar at 0. A long count
							// keeps count*100 from overflowing.
							final int progress = length > 0 ? (int) (count * 100 / length) : 0;
							mHandler.post(new Runnable() {
								public void run() {
									mProgress.setProgress(progress);
								}
							});
						}
					}
				} catch (IOException e) {// 下载失败
					// A failure is marked like a cancel, so the check below skips the installer.
					cancelUpdate = true;
				}
				if (cancelUpdate) {
					return;
				}
				mHandler.post(new Runnable() {
					public void run() {
						// Runs on the UI thread because it touches the dialog and starts an
						// activity.
						mDownloadDialog.dismiss();
						installApk(apkFile);
					}
				});
			}
		}.start();
	}

	/**
	 * 安装APK文件
	 */
	private void installApk(File apkFile) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Uri.fromFile gives a file URI whose path is the cache file; the update test reads the
		// file back from it.
		i.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		// Needed because mContext need not be an Activity, and starting an activity from another
		// context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
