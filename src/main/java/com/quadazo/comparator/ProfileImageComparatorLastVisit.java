/*
 * Orders profile images by getLastModified, largest value first: for example 5 sorts before 3, and
 * equal values compare as 0.
 */
package com.quadazo.comparator;

import com.quadazo.view.ProfileImage;

import java.util.Comparator;

public class ProfileImageComparatorLastVisit implements Comparator<ProfileImage> {

	@Override
	public int  compare(ProfileImage o1, ProfileImage o2) {
		return (o1.getLastModified() < o2.getLastModified()) ? 1 : (o1.getLastModified() == o2.getLastModified() ? 0 : -1);
	}

}
