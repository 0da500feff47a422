/*
 * On any broadcast it opens Widget_USSD_Dialer with extras from_Widget=true and SetUSSD="1", using
 * FLAG_ACTIVITY_NEW_TASK because a receiver context has no task to launch into.
 */
package com.cyvarex.oneapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyWidgetIntentReceiver extends BroadcastReceiver {  

	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent i = new Intent(context,Widget_USSD_Dialer.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("from_Widget", true);
		i.putExtra("SetUSSD", "1");
		context.startActivity(i);
 

		  
	}
  
	
}
