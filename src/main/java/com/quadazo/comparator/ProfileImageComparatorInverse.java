package com.quadazo.comparator;

import com.quadazo.view.ProfileImage;

import java.util.Comparator;

public class ProfileImageComparatorInverse implements Comparator<ProfileImage> {

	@Override
	public int  compare(ProfileImage o1, ProfileImage o2) {
		// Same key as ProfileImageComparator, with the result reversed so names sort descending.
		int ris = o1.getOnlyFirstPartOfName().compareToIgnoreCase(o2.getOnlyFirstPartOfName());
		// compareToIgnoreCase may return any positive or negative value, so only the sign is inverted
		if(ris > 0) ris = -1;
		else if(ris < 0) ris = 1;
		// Equal names still return 0.
		return ris;
	}

}
