/*
 * Banner listener that removes the ads area from the layout whenever an ad fails to load.
 */
package com.quadazo.listeners;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;

/**
 * Listener of the banner: hides the ads area when no ad could be loaded.
 */
public class AdListner extends AdListener
{
	private LinearLayout ads_layout;

	public AdListner(LinearLayout ads_layout)
	{
		this.ads_layout = ads_layout;
	}

	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		// GONE rather than INVISIBLE, so the empty ads area takes no space.
		ads_layout.setVisibility(View.GONE);
	}
}
