package com.cyvarex.oneapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the app's screens that call the web API. Main and Favourites make a bare one with
 * new Helper() for gJSONArrayFromURL alone, so that method needs no Context.
 */
public class Helper extends Activity {

	protected USSDDataSource ds;
	boolean isJsonResult;

	// GETs the URL and reads the body as a JSON array; null, with isJsonResult false, when none came back
	public JSONArray gJSONArrayFromURL(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder body = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					body.append(line);
				}
				reader.close();
				JSONArray array = new JSONArray(body.toString());
				isJsonResult = true;
				return array;
			} finally {
				connection.disconnect();
			}
		} catch (IOException | JSONException e) {
			System.out.println("gJSONArrayFromURL :" + e);
			isJsonResult = false;
			return null;
		}
	}

	void promptAPN() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("No data received");
		builder.setMessage("No data came back from the server. Please check your mobile data (APN) settings and try again.");
		builder.setPositiveButton("APN Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Settings.ACTION_APN_SETTINGS));
			}
		});
		builder.setNegativeButton("Close", null);
		builder.show();
	}

	void Net() {
		try {
			Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.shortcodes.example"));
			startActivity(browserIntent);
		} catch (Exception e) {}
	}

	boolean checkConnection() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
