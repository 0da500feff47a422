/*
 * Home-screen widget provider that binds four image views in the widget layout to broadcast
 * PendingIntents. Each intent carries only an action string, so what runs on a tap depends on the
 * receivers registered for those actions. The built layout is pushed to every placed instance of
 * this provider.
 */
package com.cyvarex.oneapp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

public class DDTWidget_4_1 extends AppWidgetProvider
{
	public static String OPEN_ACTIVITY_ACTION = "activityOpen";
	SharedPreferences.Editor ed; 
	SharedPreferences prefs;
	boolean Check_if_Widget_was_used=false;
	@Override
		public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_one);
		// All four use request code 0, but they stay distinct PendingIntents because their actions
		// differ.
		remoteViews.setOnClickPendingIntent(R.id.imageView1,SetUSSD(context));
		remoteViews.setOnClickPendingIntent(R.id.imageView2,DialUSSDone(context));
		remoteViews.setOnClickPendingIntent(R.id.imageView3,DialUSSDtwo(context));
		remoteViews.setOnClickPendingIntent(R.id.imageView4,DialUSSDthree(context));
		pushWidgetUpdate(context,remoteViews);
	}

	public static PendingIntent SetUSSD(Context context)
	{
		Intent intent = new Intent();
		intent.setAction("SetUSSD");
		// FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent before making a new one;
		// the dial intents use FLAG_UPDATE_CURRENT and keep the existing token.
		return PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
	}
	public static PendingIntent DialUSSDone(Context context)
	{
		Intent intent = new Intent();
		intent.setAction("DialUSSD");
		return PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
	}
	public static PendingIntent DialUSSDtwo(Context context)
	{
		Intent intent = new Intent();
		intent.setAction("DialUSSDtwo");
		return PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
	}
	public static PendingIntent DialUSSDthree(Context context)
	{
		Intent intent = new Intent();
		intent.setAction("DialUSSDthree");
		return PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
	}
	public static void pushWidgetUpdate(Context context, RemoteViews remoteViews)
	{
		// Updating by provider component gives every instance the same views, whatever
		// appWidgetIds held.
		ComponentName myWidget = new ComponentName(context, DDTWidget_4_1.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(myWidget, remoteViews);
	}
}
