/*
 * Android activity that shows the register layout and, on creation, parses the mobile country and
 * network codes from the telephony service. It also writes a string to a private app file and
 * reads that file back as one string. mcc and mnc stay 0 until onCreate parses them, and whenever
 * the operator code is too short.
 */
package com.cyvarex.utils;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.cyvarex.oneapp.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MyIO extends Activity {
    /**
     * Holds the result of the most recent readFromFile call; each call resets it to null first.
     */
    String userDetails = null;
    int mcc,mnc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        TelephonyManager tm =(TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        String networkOperator = tm.getNetworkOperator();
        // Operator code is MCC (3 digits) followed by MNC; empty when no network is registered
        if (networkOperator != null && networkOperator.length() > 3) {
            mcc = Integer.parseInt(networkOperator.substring(0, 3));
            // For an operator code "310260", mcc is 310 and mnc is 260; a code like "00101" gives
            // mnc 1, since parsing drops leading zeros.
            mnc = Integer.parseInt(networkOperator.substring(3));
        }
    }

    public void writeToFile(String msg,String fileName){
        try {
            // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
            FileOutputStream fOut = openFileOutput(fileName,MODE_PRIVATE);
            OutputStreamWriter oDOS= new OutputStreamWriter(fOut) ;
            oDOS.write(msg);
            oDOS.flush();
            oDOS.close();
        }
        catch(IOException e){
            e.printStackTrace();
        }

    }
    /**
     * Lines are joined with no separator, so "a\nb" reads back as "ab", and an empty file yields
     * "" rather than null.
     */
    public String readFromFile(String fileName){
        userDetails = null;
        try{
            File file = getApplicationContext().getFileStreamPath(fileName);
            boolean present = file.exists();
            if(present){
                try {
                    InputStream inputStream = openFileInput(fileName);
                    if ( inputStream != null ) {
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        userDetails = "";
                        String receiveString = "";
                        while ( (receiveString = bufferedReader.readLine()) != null ) {
                            userDetails += receiveString;
                        }
                        inputStream.close();
                    }
                }
                catch(Exception exception){
                    // A read failure shows a toast and returns whatever text was gathered before
                    // it.
                    Toast.makeText(getApplicationContext(),exception.toString()+exception.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e) {
        }
        // null when the file is missing
        return userDetails;
    }

    /**
     * Returns 0 if onCreate has not parsed an operator code.
     */
    public int getMnc(){
        return mnc;
    }
    public int getMcc(){
        return mcc;
    }
}
