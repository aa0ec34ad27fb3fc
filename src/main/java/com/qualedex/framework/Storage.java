package com.qualedex.framework;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.qualedex.game.BaseGameConstants;
import com.qualedex.vampire.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's record on the publisher's server: its newest version, the internal ad's page, the
 * page its "get it" button opens (target with Play services, download without), and the
 * publisher's page. Records are read on the game thread from the server named by the setting
 * publisherServer; while the server gave nothing the fields stay null and the defaults apply.
 */
public class Storage {

	private static final String RECORDS = "apps.json";
	private static final String DEFAULT_PUBLISHER = "market://search?q=pub:Qualedex";
	private static final int TIMEOUT = 3000;

	public boolean playServicesAvailable;
	public String publisher;
	public String adUrl;
	public String targetUrl;
	public String downloadUrl;

	private final Activity activity;

	/**
	 * The record is the same with or without a browser; only the callers treat the two apart.
	 */
	public Storage(Activity activity, boolean playServicesAvailable, boolean browserAvailable) {
		this.activity = activity;
		this.playServicesAvailable = playServicesAvailable;
	}

	/**
	 * True when the app's record names a newer version than the installed versionCode. No server
	 * or no record gives false.
	 */
	@SuppressWarnings("deprecation")
	public boolean getVersion(String appName) {
		JSONObject record = readRecord(appName);
		if (record == null) {
			return false;
		}
		try {
			int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			return record.optInt("version", 0) > installed;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Keeps the URLs the app's record names; a URL the record lacks keeps its value.
	 */
	public void getAdUrls(String appName) {
		JSONObject record = readRecord(appName);
		if (record != null) {
			publisher = record.optString("publisher", publisher);
			adUrl = record.optString("adUrl", adUrl);
			targetUrl = record.optString("targetUrl", targetUrl);
			downloadUrl = record.optString("downloadUrl", downloadUrl);
		}
	}

	public String getDefaultPublisher() {
		return DEFAULT_PUBLISHER;
	}

	// The bundled page
	public String getDefaultAdURL() {
		return activity.getString(R.string.defaultWebviewFile);
	}

	public String getDefaultTargetURL() {
		return DEFAULT_PUBLISHER;
	}

	private JSONObject readRecord(String appName) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(activity.getString(R.string.publisherServer) + RECORDS).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(out.toString("UTF-8")).optJSONObject(appName);
		} catch (Exception e) {
			Log.i(BaseGameConstants.LOG_NAME, "Storage - no record for " + appName + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public Bundle saveState() {
		Bundle bundle = new Bundle();
		bundle.putString("publisher", publisher);
		bundle.putString("adUrl", adUrl);
		bundle.putString("targetUrl", targetUrl);
		bundle.putString("downloadUrl", downloadUrl);
		return bundle;
	}

	public void restoreState(Bundle bundle) {
		if (bundle != null) {
			publisher = bundle.getString("publisher");
			adUrl = bundle.getString("adUrl");
			targetUrl = bundle.getString("targetUrl");
			downloadUrl = bundle.getString("downloadUrl");
		}
	}

	public void storePreferences(SharedPreferences.Editor editor) {
		editor.putString("publisher", publisher);
		editor.putString("adUrl", adUrl);
		editor.putString("targetUrl", targetUrl);
		editor.putString("downloadUrl", downloadUrl);
	}

	public void retrievePreferences(SharedPreferences prefs) {
		publisher = prefs.getString("publisher", publisher);
		adUrl = prefs.getString("adUrl", adUrl);
		targetUrl = prefs.getString("targetUrl", targetUrl);
		downloadUrl = prefs.getString("downloadUrl", downloadUrl);
	}
}
