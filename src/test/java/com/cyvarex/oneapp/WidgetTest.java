package com.cyvarex.oneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget on Robolectric's app-widget host, from its images' clicks. */
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest extends AppTestCase {

	/** Robolectric's widget host, which drops the updates a provider sends by its ComponentName. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	View widget;

	@Before
	public void addWidget() {
		prefs().edit().putString("noti_id", "2").commit();
		AppWidgetManager host = AppWidgetManager.getInstance(app);
		widget = shadowOf(host).getViewFor(shadowOf(host).createWidget(DDTWidget_4_1.class, R.layout.widget_one));
	}

	/** Clicks an image of the widget and runs the broadcast that it sends. */
	void click(int image) {
		widget.findViewById(image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that was asked for last, as the manifest resolves it. */
	<T extends Activity> T startNext(Class<T> expected) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test
	public void imageOneSetsUpAShortcutFromMain() {
		storeCodes();
		click(R.id.imageView1);
		startNext(Widget_USSD_Dialer.class);
		assertTrue(prefs().getBoolean("AddUSSDtoWidget", false));
		startNext(SettingsScreen.class).findViewById(R.id.btexttwo).performClick();
		Main main = startNext(Main.class);

		tapCode(main, 1, 0);
		press(DialogInterface.BUTTON_NEUTRAL);

		assertEquals("Send Airtime has been set to your 2nd shortcut dial button", toast());
		assertEquals("Send Airtime", prefs().getString("USSD_Name_two", null));
		assertEquals("*120*{Number}*{Amount}#", prefs().getString("USSD_Code_two", null));
		assertTrue(main.isFinishing());
	}

	@Test
	public void imagesTwoToFourDialTheirShortcuts() {
		prefs().edit().putString("USSD_Name_one", "Airtime Balance").putString("USSD_Code_one", "*141#")
				.putString("USSD_Name_two", "Send Airtime").putString("USSD_Code_two", "*120*{Number}*{Amount}#")
				.putString("USSD_Name_three", "Show IMEI").putString("USSD_Code_three", "*#06#").commit();

		click(R.id.imageView2);
		assertTrue(startNext(Widget_USSD_Dialer.class).isFinishing());
		Intent call = nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + Uri.encode("*141#"), call.getDataString());

		click(R.id.imageView3);
		startNext(Widget_USSD_Dialer.class);
		assertEquals("*120*{Number}*{Amount}#", startNext(UserInput.class).getIntent().getStringExtra("USSD"));

		click(R.id.imageView4);
		startNext(Widget_USSD_Dialer.class);
		assertEquals(ShowIMEI.class.getName(), nextActivity());
	}

	@Test
	public void anUnsetShortcutSaysSoAndSlotOneOpensLogin() {
		click(R.id.imageView2);
		startNext(Widget_USSD_Dialer.class);
		assertEquals("You have not yet set a USSD. Please set a USSD and try again!", toast());
		assertEquals(Login.class.getName(), nextActivity());

		click(R.id.imageView4);
		assertTrue(startNext(Widget_USSD_Dialer.class).isFinishing());
		assertEquals("You have not yet set a USSD. Please set a USSD and try again!", toast());
		assertNull(nextActivity());
	}
}
