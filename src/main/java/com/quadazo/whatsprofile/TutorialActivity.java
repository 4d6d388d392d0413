/*
 * Shows a tutorial screen: the step-four text is formatted with the app name, three drawables are
 * loaded through FileTools at a factor of 1.0 and placed in their image views, and the close
 * button goes back to the main screen.
 */
package com.quadazo.whatsprofile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadazo.tools.FileTools;

public class TutorialActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);

		TextView tv_step4 = (TextView) findViewById(R.id.tv_step4);
		tv_step4.setText(String.format(getString(R.string.tutorial_4), getString(R.string.app_name)));
		
		ImageView img_a = (ImageView) findViewById(R.id.img_a);
		Bitmap bit = FileTools.LoadBitmapImageRiduceMemory(this, R.drawable.a, 1.0);
		img_a.setImageBitmap(bit);
		
		ImageView img_b = (ImageView) findViewById(R.id.img_b);
		Bitmap bit2 = FileTools.LoadBitmapImageRiduceMemory(this, R.drawable.b, 1.0);
		img_b.setImageBitmap(bit2);
		
		ImageView img_c = (ImageView) findViewById(R.id.img_c);
		Bitmap bit3 = FileTools.LoadBitmapImageRiduceMemory(this, R.drawable.c, 1.0);
		img_c.setImageBitmap(bit3);
	}
	
	public void CloseTutorial(View v)
	{
		// CLEAR_TOP brings back an existing MainActivity and clears the activities above it, and
		// finish removes this screen so Back does not return to it.
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

}
