/*
 * Dialog that shows a message and an image under a title taken from a string resource; the
 * constructor sets the content view before looking up the views, and callers change the text alone
 * with setMessage or both with UpdateMsgAndImage.
 */
package com.quadazo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadazo.whatsprofile.R;

public class UpdateAutomaticallyDialog extends Dialog {

	private TextView tv;
	private ImageView img;

	public UpdateAutomaticallyDialog(Context context) {
		super(context);
		setContentView(R.layout.update_automatically_dialog);
		tv = (TextView) findViewById(R.id.tv_mgs);
		tv.setText("");
		setTitle(context.getResources().getString(
				R.string.dialog_update_automatically_title));

		img = ((ImageView) findViewById(R.id.profile_image));
	}

	public void UpdateMsgAndImage(String msg, Bitmap image) {

		tv.setText(msg);
		img.setImageBitmap(image);
	}

	public void setMessage(String msg) {
		tv.setText(msg);
	}
}
