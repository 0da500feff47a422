/*
 * Same as the first dialer receiver, but it sends the extra DialUSSDthree with value "3".
 */
package com.cyvarex.oneapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DialUSSD003 extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
			System.out.println("Dial USSD003");
	        Intent i = new Intent();
	        i.setClassName("com.cyvarex.oneapp", "com.cyvarex.oneapp.Widget_USSD_Dialer");
	        // Required to start an activity from a receiver context.
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        i.putExtra("DialUSSDthree", "3");
	        context.startActivity(i);
	}
}
