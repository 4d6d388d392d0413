/*
 * Asks the user to confirm deleting one profile picture and shows a reduced preview of it.
 * Deleting removes the file first; only when that succeeds is the profile removed from the
 * adapter's list, the list redrawn, and the fragment's title or empty state updated. Both buttons
 * close the dialog.
 */
package com.quadazo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadazo.fragments.ContactFragment;
import com.quadazo.tools.FileTools;
import com.quadazo.whatsprofile.R;

import java.io.File;

public class ProfileImageDialog extends Dialog implements View.OnClickListener
{
	private ContactFragment contact_fragment;
	private Context context;
	private TableRowAdapter adapter;
	private ProfileImage profile;
	
    /**
     * Strings come from the fragment's getMyActivity context. The window is widened to full width
     * with its height fitted to the content, and the preview is loaded through FileTools with a
     * factor of 0.2.
     */
    public ProfileImageDialog(ContactFragment f, TableRowAdapter a, ProfileImage p)
	{        
        super(f.getActivity());
        adapter = a;
        contact_fragment = f;
        context = contact_fragment.getMyActivity();
        profile = p;
        
        setContentView(R.layout.delete_image);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom( getWindow().getAttributes() );        
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
    	wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    	getWindow().setAttributes(wmlp);
        
        setTitle(context.getResources().getString(R.string.dialog_delete_title));
        ((TextView) findViewById(R.id.tv_mgs)).setText(context.getResources().getString(R.string.dialog_delete_mgs));
        ImageView iv = ((ImageView)findViewById(R.id.profile_image));
        iv.setImageBitmap(FileTools.LoadBitmapImageRiduceMemory(context, profile.getPath(), 0.2));
        ((Button)findViewById(R.id.cancel_button)).setOnClickListener(this);
        ((Button)findViewById(R.id.delete_button)).setOnClickListener(this);        
	}

	@Override
	public void onClick(View v) 
	{		
		if (v.getId() == R.id.delete_button)
		{
			File file = new File(profile.getPath()); 
			boolean deleted = file.delete();
			// When file.delete returns false, the list and the screen are left as they were and
			// only the failure message is shown.
			if (deleted)
			{
				Toast.makeText(v.getContext(), (context.getResources().getString(R.string.picture_delete_ok)), Toast.LENGTH_SHORT).show();
				adapter.profiles.remove(profile); 
				adapter.notifyDataSetChanged(); 
				// An emptied list switches the fragment to its no-images state; otherwise the
				// remaining count is formatted into the result_searching title.
				if (adapter.profiles.size()== 0)
					contact_fragment.NoImagesFound();
				else
				{
					String result = context.getResources().getString(R.string.result_searching);
					result = String.format(result, String.valueOf(adapter.profiles.size()));
					contact_fragment.getMyActivity().setTitle(result);
				}
			}
			else
			{				
				Toast.makeText(v.getContext(), (context.getResources().getString(R.string.picture_delete_ko)), Toast.LENGTH_SHORT).show();
			}
		}
		// Runs for both the cancel and the delete button.
		dismiss();		
	}
}
