/*
 * Offers select-all and deselect-all for the profiles the fragment currently lists. A click sets
 * the selected flag on each of those profiles, refreshes the fragment's badge and the adapter,
 * then closes the dialog.
 */
package com.quadazo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.quadazo.fragments.ContactFragment;
import com.quadazo.whatsprofile.R;

public class SelectAllDialog extends Dialog implements View.OnClickListener
{
	private ContactFragment contact_fragment;
	private Context context;
	private TableRowAdapter adapter;
	
    /**
     * The window is widened to full width, with its height fitted to the two buttons.
     */
    public SelectAllDialog(ContactFragment f, TableRowAdapter a)
	{        
        super(f.getActivity());
        adapter = a;
        contact_fragment = f;
        context = contact_fragment.getMyActivity();
        
        setContentView(R.layout.select_all);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom( getWindow().getAttributes() );        
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
    	wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    	getWindow().setAttributes(wmlp);
        
        setTitle(context.getResources().getString(R.string.dialog_select_title));
        
        ((Button)findViewById(R.id.btn_select_all)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_deselect_all)).setOnClickListener(this);        
	}

	@Override
	public void onClick(View v) 
	{		
		boolean select = false;
		// Any click other than the select-all button counts as deselect.
		if (v.getId() == R.id.btn_select_all) select = true;
		
		for (ProfileImage profile: contact_fragment.getCurrentProfiles()) profile.setSelected(select);

		// The badge is refreshed after every flag has changed, so it reflects the new selection
		// count before the list is redrawn.
		contact_fragment.updateBadgePlayMaterial();			
		adapter.notifyDataSetChanged();			
		dismiss();		
	}
}
