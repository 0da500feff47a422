/*
 * Same as the first dialer receiver, but it sends the extra DialUSSDtwo with value "2".
 */
package com.cyvarex.oneapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DialUSSD002 extends BroadcastReceiver
{	
	@Override
	public void onReceive(Context context, Intent intent)
	{
			System.out.println("Dial USSD002");
	        Intent i = new Intent();
	        // The explicit class name targets the dialer directly, without intent filters.
	        i.setClassName("com.cyvarex.oneapp", "com.cyvarex.oneapp.Widget_USSD_Dialer");
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        i.putExtra("DialUSSDtwo", "2");
	        context.startActivity(i);
	}
}
