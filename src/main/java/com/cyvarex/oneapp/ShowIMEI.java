/*
 * On creation, reads the device id from the telephony service and shows it in a dialog titled
 * IMEI. The screen sets no layout of its own, and pressing Close finishes the activity. The id is
 * fetched twice, once for the console log and once for the dialog text.
 */
package com.cyvarex.oneapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class ShowIMEI extends Helper {
   
      @Override
      public void onCreate(Bundle b) {
           super.onCreate(b);
          TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
            AlertDialog.Builder alertDialog ;

                    System.out.println("IMEI " + telephonyManager.getDeviceId());   
                    
                    alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("IMEI");
                    alertDialog.setMessage("IMEI " + telephonyManager.getDeviceId());
                    // Only this button finishes the activity. Cancelling the dialog another way,
                    // such as with back, closes the dialog but leaves the empty activity open.
                    alertDialog.setNeutralButton("Close", new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface imeidialog, int id) {

                           finish();     

                            }
                     });
                        alertDialog.show(); 
    }
}
