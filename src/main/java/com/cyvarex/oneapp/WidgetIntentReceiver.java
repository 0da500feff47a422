/*
 * Answers any broadcast by starting Widget_USSD_Dialer in a new task with DialUSSD set to 1, which
 * dials the code stored in slot one.
 */
package com.cyvarex.oneapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WidgetIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent i = new Intent(context,Widget_USSD_Dialer.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("DialUSSD", "1");
		context.startActivity(i);

	}

}
