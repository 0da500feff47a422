package com.cyvarex.oneapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The widget's set-up steps. Each button opens Main, which, while AddUSSDtoWidget is set, offers
 * "Add USSD to Image 1/2/3" for the code tapped there.
 */
public class SettingsScreen extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingascreen);
		findViewById(R.id.btextone).setOnClickListener(this);
		findViewById(R.id.btexttwo).setOnClickListener(this);
		findViewById(R.id.bttextthree).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, Main.class));
		finish();
	}
}
