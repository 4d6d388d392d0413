/*
 * Shows the screen used when no images are found. It offers scan again, open tutorial or close,
 * and ads are set up in onCreate. While the activity is resumed, a timer makes the tutorial
 * button's text blink between red and white every 500 ms, and the timer is cancelled in onStop.
 */
package com.quadazo.whatsprofile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quadazo.tools.Settings;

import java.util.Timer;
import java.util.TimerTask;

public class NoImagesFoundActivity extends Activity
{
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ok);

		Settings.setupADS(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		startBlinking();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		stopBlinking();
	}

	private void stopBlinking()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	private void startBlinking()
	{
		// The null check stops a second timer from starting when onResume runs again without an
		// onStop in between.
		if (timer == null)
		{
			timer = new Timer();
			TimerTask timer_task = new ButtonTimerTask(this, (Button) findViewById(R.id.btn_tutorial));
			// The first toggle runs at once and each later one every 500 ms, so the text switches
			// colour twice a second.
			timer.scheduleAtFixedRate(timer_task, 0, 500);
		}
	}

	public void ScanNow(View v)
	{
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP returns to an existing MainActivity in the task and clears the activities
		// above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void onFinish()
	{
	}
	
	public void GetImages(View v)
	{
		Intent intent = new Intent(this, TutorialActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	public void CloseApp(View v)
	{
		finish();
	}
	
	/**
	 * Runs on the Timer's background thread and posts each colour change to the UI thread. Because
	 * odd is read and flipped only inside that UI runnable, the red and white colours keep
	 * alternating.
	 */
	private class ButtonTimerTask extends TimerTask
	{
		private Activity activity;
		private Button button;
		private boolean odd;

		public ButtonTimerTask(Activity act, Button btn)
		{
			activity = act;
			button = btn;
		}

		@Override
		public void run()
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (!odd)
					{
						button.setTextColor(Color.parseColor("#ff0000"));
					}
					else
					{
						button.setTextColor(Color.parseColor("#ffffff"));
					}
					odd = !odd;
				}
			});
		}
	}

}
