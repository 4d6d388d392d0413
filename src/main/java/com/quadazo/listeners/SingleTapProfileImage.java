/*
 * Click handler that starts the ViewProfileImage activity, passing the stored image path under the
 * extra key "profile_image".
 */
package com.quadazo.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quadazo.view.ViewProfileImage;

public class SingleTapProfileImage implements View.OnClickListener
{
	private String path;
	private Context context;
	
	public SingleTapProfileImage(String img_path, Context cont)
	{
		this.path = img_path;
		this.context = cont;
	}

	@Override
	public void onClick(View v) 
	{
		Intent intent = new Intent(context, ViewProfileImage.class);
		intent.putExtra("profile_image", path);
		context.startActivity(intent);
	}
}
