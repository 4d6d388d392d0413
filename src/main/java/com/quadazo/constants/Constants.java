/*
 * Shared app-wide constants: external-storage folder paths, a server base and page name, a store
 * link, size ratios for images in lists and galleries, and one lock object.
 */
package com.quadazo.constants;

import android.os.Environment;

public interface Constants {
	/**
	 * Declared first because the folder paths below concatenate it, and these non-constant fields
	 * are initialized in textual order.
	 */
	public static final String PATH_SEP = System.getProperty("file.separator");
	/**
	 * percorso della directory interna nella quale sono memorizzate le immagini acquisite da whatsapp
	 */
	public static final String WHATSAPP_PROFILE_FOLDER = Environment.getExternalStorageDirectory().toString() + PATH_SEP + "WhatsApp" + PATH_SEP + "Profile Pictures" + PATH_SEP;

	/**
	 * percorso della directory interna nella quale sono memorizzate le immagini salvate 
	 */
	public static final String SAVED_IMAGE_FOLDER = Environment.getExternalStorageDirectory().toString() + PATH_SEP + "WhatsAppContactPhoto";

	public static final String CHECK_VERSION_PAGE = "check_version.php";
	public static final String SERVER_URL = "http://www.server.example/staging/whatsapp_profile/";
	
	/**
	 * Name of the marker file that tells the Android media scanner to skip a folder.
	 */
	public static final String NO_MEDIA_FILENAME = ".nomedia";

	public static final float SIZE_IMAGE_IN_LIST = (float) 0.2;
	public static final float SIZE_THUMB_IN_LIST = (float) 0.30;
	public static final float SIZE_IMAGE_IN_GALLERY = (float) 0.25;

	public static final double PROP_IMAGE_UPDATE_PROFILE = 0.4;

	public static final String APPLICATION_STORE_LINK = "https://play.google.com/store/apps/details?id=com.quadazo.whatsprofile";

	/**
	 * Interface fields are static, so every user synchronizes on this one instance.
	 */
	public static final Object LOCK_OBJECT = new Object();
	
	
}
