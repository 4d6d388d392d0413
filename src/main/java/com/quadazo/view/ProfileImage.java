/*
 * Wraps one profile picture file on disk together with the contact or group data tied to it, and
 * loads, describes and backs up that picture. The path comes from the constructor, and the phone
 * number, image details and history list are each worked out on first request and then cached.
 * Image details come from the file itself and also fill lastModified. Both download methods pass
 * the object itself to the image loader as its listeners, so the finished bitmap lands in the
 * ImageView given to the most recent download call.
 */
package com.quadazo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.quadazo.tools.DeviceTools;
import com.quadazo.tools.FileTools;
import com.quadazo.whatsprofile.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ProfileImage implements ImageLoadingListener, ImageLoadingProgressListener
{
	private String filePath;
	private Uri thumbUri;
	private String contactID;
	private String nameInAddressBook;
	private String phoneNumber;
	private boolean isGroup;
	private long lastModified;
	private ImageView imageView;
	private ArrayList<String> info;
	private String imgInfoString;
	private List <String> bkImages;
	private boolean selected;
	
	/**
	 * Loads the history list on first use; the result is true only when more than one history
	 * image exists, so a list of size 1 gives false.
	 */
	public boolean HasHistory()
	{
		if(bkImages == null) bkImages = FileTools.getProfileHistoryImages(this);
		return !(bkImages.size() <= 1);
	}
	
	/**
	 * Relies on bkImages having been filled by HasHistory or getBkImages, since this method does
	 * not load it.
	 */
	public int HistoryCount()
	{
		return bkImages.size();
	}
	
	/**
	 * The target size is a share of the screen, e.g. widthProp 0.5 on a 1080-pixel-wide screen
	 * gives 540. v must be stored before loadImage because onLoadingComplete draws into the stored
	 * view.
	 */
	public void download(ImageView v, Context context, double widthProp, double heightProp)
	{
		imageView = v;
		final ImageSize targetSize = new ImageSize((int)(DeviceTools.getSreenWidth(context)*widthProp), 
				(int) (DeviceTools.getSreenHeight(context)*heightProp));
		FileTools.getImageLoader(context).loadImage(String.format("file:///%s",filePath), targetSize, FileTools.IMAGE_PROFILE_OPTIONS, this, this);		
	}
	
	public void download(ImageView v, Context context, int width, int height)
	{
		imageView = v;
		final ImageSize targetSize = new ImageSize(width,height);
		FileTools.getImageLoader(context).loadImage(String.format("file:///%s",filePath), targetSize, FileTools.IMAGE_PROFILE_OPTIONS, this, this);		
	}
	
	public List<String> getBkImages()
	{
		return getBkImages(false);
	}
	
	public List<String> getBkImages(boolean forceRefresh)
	{
		// The cached list is reused unless forceRefresh is set, so callers that changed the
		// history on disk must pass true to see the change.
		if(bkImages == null || forceRefresh) bkImages = FileTools.getProfileHistoryImages(this);
		return bkImages;
	}
	
	public void BK_image()	
	{
		FileTools.addImage4BK(this);
	}
	
	public boolean isSelected()	{	return selected; }
	
	public void setSelected(boolean _selected)	{	selected = _selected; }
	
	public Uri getThumbUri() {	return thumbUri; }

	public void setThumbUri(Uri thumbUri) {	this.thumbUri = thumbUri; }

	public boolean isGroup() {	return isGroup;	}

	public String getContactID() {	return contactID;	}

	/**
	 * A non-null id marks the profile as a contact, while null leaves isGroup as it was (true
	 * after construction).
	 */
	public void setContactID(String contactid)
	{
		contactID = contactid;
		if ( contactID != null ) isGroup = false;
	}
	
	/**
	 * A group keeps its owner's id in the same field as a contact id, so isGroup is the only way
	 * to tell the two apart.
	 */
	public void setGroupOwnerContactID(String contactid)
	{
		contactID = contactid;
		isGroup = true;
	}
	
	public String getNameInAddressBook()
	{
		// An empty name is reported as null, the same as a missing one.
		if (nameInAddressBook == null || nameInAddressBook.length() ==0  ) return null;
		else return nameInAddressBook;
	}

	/**
	 * Only null triggers the fallback text, chosen by the group flag; an empty name is returned as
	 * it is, unlike the no-argument getter.
	 */
	public String getNameInAddressBook(Context context)
	{
		if (nameInAddressBook != null)	return nameInAddressBook;		
		else if (isGroup)	return context.getString(R.string.whatsapp_group);
		else	return context.getString(R.string.unknow);
	}

	/**
	 * Groups always give "Group", whatever their name. Otherwise the first space-separated word is
	 * used, e.g. "Ana Lopez" gives "Ana". A name made only of spaces splits into an empty array,
	 * so the whole name is returned.
	 */
	public String getOnlyFirstPartOfName()
	{		
		String nm = "";
		if (isGroup()) nm = "Group";
		else 
		if (nameInAddressBook == null) nm = "";
		else
		{
			String[] splits = nameInAddressBook.split(" ");
			if (splits.length > 0) nm = splits[0]; else nm = nameInAddressBook;
		}
		return nm;
	}
	
	public void setNameInAddressBook(String name)	{	nameInAddressBook = name;	}

	/**
	 * New profiles start as selected groups, and lastModified -1 marks the file time as not read
	 * yet.
	 */
	public ProfileImage(String path)
	{
		filePath = path;
		isGroup = true;
		lastModified = -1;
		selected = true;
	}
	
	public long getLastModified()
	{
		// The -1 sentinel makes getImgInfo read the time from the file on the first call.
		if (lastModified == -1) getImgInfo();
		return lastModified;
	}

	public void setLastModified(long v){lastModified = v;}
	
	/**
	 * The number is the file name up to its first dot, e.g. "/dir/123456.jpg" gives "123456". Only
	 * a successful result is cached, so null answers are worked out again on each call.
	 */
	public String getPhoneNumber()
	{
		if (phoneNumber == null)
		{
			//get the file name without path, then delete the extension
			if (filePath == null) return null;
			String[] s = filePath.split(Pattern.quote(File.separator));
			if(s.length == 0 || s[s.length - 1].indexOf('.') < 0) return null;
			String name = s[s.length - 1].substring(0, s[s.length - 1].indexOf('.'));
			//make sure we don't use a group picture as a contact image
			if (name.indexOf('-') >= 0) return null;
			phoneNumber = name;
		}
		return phoneNumber;
	}

	public void setPhoneNumber(String v){phoneNumber = v;}
	
	/**
	 * Joins the info lines, each followed by a newline, and caches the joined text.
	 */
	public String getImgInfoString()
	{
		if (imgInfoString != null) return imgInfoString;
		imgInfoString = "";
		ArrayList<String> a = getImgInfo();
		for (String s: a)  imgInfoString += s + "\n";		
		return imgInfoString;
	}
	
	private ArrayList<String> getImgInfo()
	{
		if ( info != null) return info;
		
	    // Built only once, so later changes to the file or to the path are not reflected.
	    info = new ArrayList<String>();
		
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // Decoding only the bounds fills outWidth and outHeight without allocating the pixels.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(getPath(), options);
	    int imageWidth = options.outWidth;
	    int imageHeight = options.outHeight;
	    File f = new File(getPath());
	    lastModified = f.lastModified();
	    Date d = new Date(lastModified);
	    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
	    String finalDate = df.format(d);
	    info.add("Last visit: " + finalDate);

		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = -1;
		// digitGroups is the power of 1024 at or below the size, e.g. 2048 bytes gives
		// log10(2048)/log10(1024) ≈ 1.1, which truncates to 1 and prints "2 KB". An empty or
		// missing file keeps -1 and shows a blank size.
		if (f.length()>0) digitGroups = (int) (Math.log10(f.length()) / Math.log10(1024));
		String szin = " ";
		if (digitGroups >= 0 && digitGroups < 5) szin = new DecimalFormat("#,##0.#").format(f.length() / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
		info.add("Size: " + szin);
		info.add( "Resolution: " + String.valueOf(imageWidth) + "x" +  String.valueOf(imageHeight));
		return info;
	}
	
	public String getPath() {	return filePath; }
	
	public void setPath(String path)
	{ 
		filePath = path; 
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
	{		
		// Draws into the view stored by the last download call. The other callbacks do nothing, so
		// a failed or cancelled load leaves the view unchanged.
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(View.VISIBLE);
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view){}
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason){}
	@Override
	public void onLoadingStarted(String imageUri, View view){}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current,
			int total)
	{	
	}
}
