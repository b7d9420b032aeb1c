/*
 * Sends ad event reports as HTTP GET requests on short-lived background threads, and queues APK
 * downloads through the system download manager into the public Downloads folder, titled with the
 * file name.
 */
package renveren.cn.android.ad;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.net.*;

public class DownloadUtils {
	private static final String TAG = "DownloadUtils";
	/**
	 * Callers index this array directly, as the tests use 2 for show and 3 for click, so
	 * reordering changes which event an index names.
	 */
	public static final String[] AD_REPORT = {"request", "response", "show", "click"};
	private Context context;

	public DownloadUtils(Context context) {
		this.context = context;
	}

	public void adDataReport(String reportUrl, String adId, String type) {
		new Thread(() -> {
			try {
				// Both values are URL-encoded before joining; getResponseCode is what sends the
				// request, and it runs off the main thread, where Android forbids network calls.
				URL url = new URL(reportUrl + "?ad_id=" + URLEncoder.encode(adId, "UTF-8") + "&type=" + URLEncoder.encode(type, "UTF-8"));
				Log.i(TAG, type + " report: " + ((HttpURLConnection) url.openConnection()).getResponseCode());
			} catch (Exception e) {
				Log.e(TAG, type + " report failed", e);
			}
		}).start();
	}

	public void downloadAPK(String apkUrl, String apkName) {
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(apkUrl))
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName).setTitle(apkName));
	}
}
