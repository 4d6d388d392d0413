/*
 * Orders profile images alphabetically by the first part of their name, ignoring case, ascending.
 */
package com.quadazo.comparator;

import com.quadazo.view.ProfileImage;

import java.util.Comparator;

public class ProfileImageComparator implements Comparator<ProfileImage> {

	@Override
	public int  compare(ProfileImage o1, ProfileImage o2) {

		return o1.getOnlyFirstPartOfName().compareToIgnoreCase(o2.getOnlyFirstPartOfName());
	}
}
