/*
 * Turns a list of image file paths into sorted profile entries by taking a phone number from each
 * file name and looking it up in the device address book through the contacts provider.
 * getContactName drives this: it parses each name with getNumberFromFileName, treats a name
 * containing '-' as a group and keeps only its first part, then calls LoadContactFromPhoneNumber
 * and sorts what it gets back. The other methods work from a contact ID instead, returning its
 * name, number and thumbnail, its raw contact URI, or writing a bitmap as its photo. All reads and
 * writes go through the context's ContentResolver, and only getContactName takes the shared lock.
 */
package com.quadazo.tools;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;

import com.quadazo.comparator.ProfileImageComparator;
import com.quadazo.comparator.ProfileImageComparatorLastVisit;
import com.quadazo.comparator.ProfileImageComparatorLastVisitInverse;
import com.quadazo.constants.Constants;
import com.quadazo.enums.ESortingType;
import com.quadazo.view.ProfileImage;
import com.quadazo.whatsprofile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class ContactTools {

	/**
	 * Passes false for BK_images, so BK_image is never called on the matched profiles.
	 */
	public static List<ProfileImage> getContactName(Context context, List<String> imagesName, ESortingType sorting, AsyncTask task) {
		return ContactTools.getContactName(context, imagesName, sorting, task, false);
	}
	
	/**
	 * Ottengo i contatti dalle immagini
	 * @param imagesName contiene i percorsi dei file
	 */
	public static List<ProfileImage> getContactName(Context context, List<String> imagesName, ESortingType sorting, AsyncTask task, boolean BK_images) {
		
		// The lock is held for the whole scan and sort, so other code that synchronizes on
		// Constants.LOCK_OBJECT waits until the list is complete.
		synchronized (Constants.LOCK_OBJECT) {
			List<ProfileImage> Profiles = new ArrayList<ProfileImage>();
			Profiles.clear();
			ProfileImage temp;
			String numberTemp;
			String[] numbers;
			for (String imageName : imagesName) {
				// Checked once per file; when the task is cancelled, the profiles found so far are
				// returned unsorted.
				if (task.isCancelled()) {
					return Profiles;
				}
				boolean isGroup = false;
				numberTemp = getNumberFromFileName(imageName);
				if (numberTemp == null)
					continue;
				// A name such as "111-222" splits into ["111", "222"]; only "111" is looked up,
				// and isGroup is set. A length of 0 only happens when the string is made only of
				// dashes, such as "--".
				if (numberTemp.indexOf('-') >= 0) {
					numbers = numberTemp.split("-");
					if (numbers.length == 0)
						continue;
					numberTemp = numbers[0];
					isGroup = true;
				}
				temp = LoadContactFromPhoneNumber(context, imageName,numberTemp, isGroup, BK_images);
				if (temp != null)
					Profiles.add(temp);
			}
			// An empty list skips sorting. TIME, ALPHA and ALPHA_INVERSE each pick their
			// comparator, and any other value, null included, falls through to
			// ProfileImageComparatorLastVisitInverse.
			if (Profiles.size() > 0) {
				//Order by the chosen sorting
				if (sorting == ESortingType.TIME)
					Collections.sort(Profiles, new ProfileImageComparatorLastVisit());
				else
					if (sorting == ESortingType.ALPHA)
						Collections.sort(Profiles, new ProfileImageComparator());
					else
						if (sorting == ESortingType.ALPHA_INVERSE)
							Collections.sort(Profiles, Collections.reverseOrder(new ProfileImageComparator()));
						else
							Collections.sort(Profiles, new ProfileImageComparatorLastVisitInverse());
			}
			return Profiles;
		}
	}

	/**
	 * Dal percorso del file ottiene il numero di telefono
	 */
	public static String getNumberFromFileName(String filePath) {
		// Returns the last path segment up to its first '.', e.g. "/a/b/391234.jpg" gives
		// "391234", or null when it has no '.'. Trailing empty parts are dropped by split, so
		// length 0 only happens for a path made only of separators.
		String[] SubDirs = filePath.split(Pattern.quote(File.separator));
        if(SubDirs.length==0 || SubDirs[SubDirs.length -1].indexOf('.') < 0)
        {
            return null;
        }
        return SubDirs[SubDirs.length -1].substring(0, SubDirs[SubDirs.length -1].indexOf('.'));		
	}
	
	/**
	 * Caricamento di Name, Thumb da un contatto
	 * @param phoneNumber il numero del contatto
	 */
	public static ProfileImage LoadContactFromPhoneNumber(Context context, String image_path, String phoneNumber, boolean isGroup, boolean bk_images) {

	    // Returns null only when the query throws, and getContactName then drops the entry.
	    // Otherwise a ProfileImage for image_path is returned, whether or not a contact matched.
	    ContentResolver contentResolver = context.getContentResolver();
	    ProfileImage profile_image = new ProfileImage(image_path);
	    
	    String[] colums = new String[]{ 
	    		ContactsContract.PhoneLookup.DISPLAY_NAME,
	    		ContactsContract.PhoneLookup._ID};
	    // The thumbnail column is only requested on API 11 and above. The loop reads it only when
	    // the cursor has a third column, so on older devices the thumb stays unset.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    	colums = new String[]{ 
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup._ID,
		    	ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI };

	    Cursor cursor = null;
		try {
			cursor = contentResolver.query(
					Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)), colums, null, null, null);			 
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			return null;
		}
	    String name = null;
	    String id = null;
	    if (cursor != null && cursor.getCount() != 0) {
	    	// Rows are read until one row yields both a name and an id, keeping the first non-null
	    	// of each. A non-null thumbnail from any row read on the way overwrites the one before
	    	// it.
	    	while (cursor.moveToNext()) {
	    		if (cursor.getColumnCount() > 0 && name == null)
	    			name = cursor.getString(0);
	    		if (cursor.getColumnCount() > 1 && id == null)
	    			id = cursor.getString(1);
	    		if (cursor.getColumnCount() > 2 && cursor.getString(2) != null)
	    			profile_image.setThumbUri(Uri.parse(cursor.getString(2)));
				if (name != null && id != null) {
					// Group entries get the owner's ID and a label built from resource strings
					// around the name. Only non-group entries get setContactID, and only those
					// call BK_image, when bk_images is true and a path exists.
					if (isGroup) {
						profile_image.setNameInAddressBook(context.getString(R.string.whatsapp_group) + "\n" + name + " (" + context.getString(R.string.whatsapp_group_owner) + ")");
						profile_image.setGroupOwnerContactID(id);
					}
					else {
						profile_image.setNameInAddressBook(name);
						profile_image.setContactID(id);
						if (image_path != null && bk_images) {
							profile_image.BK_image();
						}
					}
					break;
				}
			} 
			cursor.close();
	    } else {
	    	if (cursor != null)
	    		cursor.close();
	    	if (isGroup)
	    		profile_image.setNameInAddressBook(context.getString(R.string.whatsapp_group) + "\n" + phoneNumber + " (" + context.getString(R.string.whatsapp_group_owner) + ")");
	    	else
	    		profile_image.setNameInAddressBook(String.format("%s\n(%s)", context.getString(R.string.unknow), phoneNumber));
	    }
	    return profile_image;
	}
	
	/**
	 * Ottengo un contatto dal suo ID
	 */
    public static String getContactNameFromId(Context context, String contact_id) {
    	String display_name = null;
		ContentResolver contentResolver = context.getContentResolver();
		String[] colums = new String[] { 
				ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY};
		Cursor cursor = null;
		try {	
			// Takes DISPLAY_NAME_PRIMARY from the first raw contact row with this CONTACT_ID. It
			// returns null when there is no row or when anything throws, and the cursor is closed
			// in finally.
			cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, colums, ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[] { contact_id }, null);
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
 				display_name = cursor.getString(0);
			}
		} catch (Exception ex) { 
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return display_name;
    }
    
    /**
     * Ottengo il contatto dato un certo ID
     */
    public static ProfileImage getProfileImageFromId(Context context, String contact_id) {
		ContentResolver contentResolver = context.getContentResolver();
		String[] colums = new String[] { 
				ContactsContract.CommonDataKinds.Phone.NUMBER};
		String display_number = null;
		Cursor cursor = null;
		try {
			// Only the first phone row of the contact is used. The profile has a null path, its
			// name comes from getContactNameFromId, and its thumbnail from a lookup by that
			// number. Null is returned when the contact has no phone rows or when any step throws.
			cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, colums, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contact_id }, null);
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				display_number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
				ProfileImage profile = new ProfileImage(null);
				profile.setContactID(contact_id);
				profile.setNameInAddressBook(getContactNameFromId(context, contact_id));
				profile.setPhoneNumber(display_number);
				profile.setThumbUri(getCurrentThumb(context, display_number));
				//Controllo l'esistenza di immagini nel BK folder
				profile.getBkImages();
				// The path becomes the first entry of getBkImages when there is one; otherwise it
				// stays null.
				if (profile.getBkImages().size() > 0) {
					profile.setPath(profile.getBkImages().get(0));
				}
				return profile;	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
    	return null;
    }
	
	/**
	 * Thumb del contatto
     * @param phoneNumber il numero del contatto
	 */
    public static Uri getCurrentThumb(Context context, String phoneNumber) {
    	Uri uri = null;
        // Below API 11 this returns null without querying. Any exception during the lookup also
        // returns null, and the cursor is closed in finally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  {
 		      Cursor cursor =null;
 		      try{
 		    	  String[] colums = new String[]{ 
 		    			  ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI};
 		    	  
 		          ContentResolver cr = context.getContentResolver();          
 		          cursor = cr.query(
 		              Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)), colums,null,null,null);            
 		          
 		          if(cursor.getCount()>0){
 		             cursor.moveToFirst();          
 		             uri = Uri.parse(cursor.getString(0));
 		          }
 		      }catch(Exception e){
 		          return null;
 		      }finally{
 		          if(cursor!=null)
 		             cursor.close();
 		      }
        }
        return uri;
    }
    
	/**
	 * Maps a contact ID to the URI of its first raw contact, which is RawContacts.CONTENT_URI with
	 * the raw _ID appended; raw ID 57 gives a URI ending in "/57". A null ID returns null, and so
	 * does an empty cursor, because isAfterLast is true when there are no rows.
	 */
	public static Uri getPicture(Context context, String ID) {
		ContentResolver cr = context.getContentResolver();
		Uri personUri = null;
		if (ID == null)
			return null;
		Cursor rawContactCursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { ContactsContract.RawContacts._ID }, ContactsContract.RawContacts.CONTACT_ID
						+ " = ?", new String[] { ID }, null);
		if (rawContactCursor.isAfterLast() == false) {
			rawContactCursor.moveToFirst();
			long person_id = rawContactCursor.getLong(0);
			personUri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
					.appendPath("" + person_id).build();
		}
		rawContactCursor.close();
		return personUri;
	}	
	
	/**
	 * Writes the bitmap's bytes as the photo data row of the contact's first raw contact and marks
	 * it super primary. Returns false when there is no raw contact or when the byte conversion
	 * gives null.
	 */
	public static boolean setAsImageContact(Context context,
			Bitmap profile_image, String contact_id) {
		boolean res = true;
		ContentResolver cr = context.getContentResolver();
		Uri personUri = ContactTools.getPicture(context, contact_id);
		if (personUri == null)
			return false;

		byte[] b_image = FileTools.bitmapToByteArray(profile_image);
		if (b_image == null) 
			return false;
		
		ContentValues v = new ContentValues();
		int photoRow = -1;
		// Selects the existing photo row of this raw contact. The raw ID goes in as a number and
		// the MIME type as a quoted SQL literal.
		String where = ContactsContract.Data.RAW_CONTACT_ID + " == "
				+ ContentUris.parseId(personUri) + " AND "
				+ ContactsContract.Data.MIMETYPE + "=='"
				+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
		Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null,
				where, null, null);
		int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);
		// Only the first photo row's _ID is kept. If there is none, photoRow stays -1, which makes
		// the write below an insert instead of an update.
		if (cursor.moveToFirst()) {
			photoRow = cursor.getInt(idIdx);

		}
		cursor.close();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, ContentUris.parseId(personUri));
		v.put(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1);
		v.put(ContactsContract.CommonDataKinds.Photo.PHOTO, b_image);
		v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		// Only SQLiteDiskIOException turns into false, and other exceptions propagate. The results
		// of update and insert are not checked, so true comes back whenever no such exception is
		// thrown.
		try {
			if (photoRow >= 0) {
				cr.update(ContactsContract.Data.CONTENT_URI, v,
						ContactsContract.Data._ID + " = " + photoRow, null);
				res = true;
			} else {
				cr.insert(ContactsContract.Data.CONTENT_URI, v);
				res = true;
			}
		} catch (SQLiteDiskIOException dIOe) {
			dIOe.printStackTrace();
			res = false;
		}

		return res;
	}
	
}
