package com.quadazo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quadazo.whatsprofile.R;

public class DialogUpdateApplication extends Dialog implements View.OnClickListener {
	
	private Context context;
	
	public DialogUpdateApplication(Context context) {
		super(context);
		setContentView(R.layout.dialog_update_application);
		this.context=context;
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(this.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(params);
		// The message string is a format pattern whose placeholder receives the app name.
		setTitle(context.getResources().getString(R.string.update));
		((TextView)findViewById(R.id.tv_info)).setText(String.format(context.getResources().getString(R.string.new_version_available),context.getResources().getString(R.string.app_name)));
		((Button)findViewById(R.id.btn_discard)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_update)).setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.btn_update)
		{
			try {
				String appPackageName =context.getPackageName();
			    // The market scheme needs an installed app to handle it; if starting the activity
			    // throws, the stack trace is printed and the dialog closes without opening
			    // anything.
			    Intent update = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
				// NO_HISTORY keeps the store page off the back stack once the user leaves it.
				update.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				context.startActivity(update);
			} catch (Exception e) {
				e.printStackTrace();
				dismiss();
			}
		}
		dismiss();
	}	
}
