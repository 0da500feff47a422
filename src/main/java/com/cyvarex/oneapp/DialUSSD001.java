/*
 * Broadcast receiver that starts the Widget_USSD_Dialer activity with the extra DialUSSD set to
 * "1". The three receivers differ only in the extra key and value they send.
 */
package com.cyvarex.oneapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DialUSSD001 extends BroadcastReceiver
{	
	@Override
	public void onReceive(Context context, Intent intent)
	{
			System.out.println("Dial USSD001");
			System.out.println("DB-------------------1");
	        Intent i = new Intent();
			System.out.println("DB-------------------2");
	        i.setClassName("com.cyvarex.oneapp", "com.cyvarex.oneapp.Widget_USSD_Dialer");
			System.out.println("DB-------------------3");
	        // Needed because a receiver's context is not an activity.
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			System.out.println("DB-------------------4");
	        i.putExtra("DialUSSD", "1");
			System.out.println("DB-------------------5");
	        context.startActivity(i);
			System.out.println("DB-------------------6");

	}
}
