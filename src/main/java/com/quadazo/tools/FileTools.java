/*
 * Collects file and image helpers built around one shared, lazily initialised image loader and the
 * external-storage folders that the app scans and writes. The scanning methods list non-hidden,
 * non-empty jpg, jpeg and png files in a folder, and the history methods run the same scan over
 * per-contact subfolders of the saved-image folder. A profile image is backed up by hashing its
 * file with MD5 and copying it under that hash into the contact's subfolder, so identical content
 * is stored once. The bitmap loaders decode the bounds first and then subsample to a fraction of
 * the screen width.
 */
package com.quadazo.tools;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.quadazo.constants.Constants;
import com.quadazo.view.ProfileImage;
import com.quadazo.whatsprofile.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FileTools {
	/**
	 * Null until the first getImageLoader call, then reused by every later load.
	 */
	private static ImageLoader imageLoader;

	public static void downloadImage(String path, final ImageView target_image, Context context, double prop_width, double prop_height) {
		// The casts truncate, so prop_width 0.5 on a 1080-pixel-wide screen requests a width of
		// 540.
		final ImageSize target_size = new ImageSize((int)(DeviceTools.getSreenWidth(context) * prop_width), (int)(DeviceTools.getSreenHeight(context) * prop_height));
		// The load is asynchronous, and only a successful completion sets the bitmap on the view;
		// on failure the listener does nothing and the view is left unchanged.
		getImageLoader(context).loadImage(String.format("file:///%s", path), target_size, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				target_image.setImageBitmap(loadedImage);
			}
		});
	}
	
	public static void downloadImage(String path, final ImageView target_image, Context context, int width, int height) {
		final ImageSize target_size = new ImageSize(width, height);
		getImageLoader(context).loadImage(String.format("file:///%s", path), target_size, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				target_image.setImageBitmap(loadedImage);
			}
		});
	}
	
	/**
	 * Initialises the library singleton with a default configuration from the first caller's
	 * context; later calls ignore their context argument.
	 */
	public static ImageLoader getImageLoader(Context context) {
		if (imageLoader == null){
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}
		return imageLoader;
	}
	
	/**
	 * Shows the empty drawable on failure, caches nothing, scales exactly and decodes RGB_565 at
	 * two bytes per pixel.
	 */
	public static final DisplayImageOptions IMAGE_PROFILE_OPTIONS = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_empty).cacheInMemory(false)
			.cacheOnDisk(false).considerExifParams(false).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

	public static List<String> getWhatAppPictureList() {
		return getWhatAppPictureList(Constants.WHATSAPP_PROFILE_FOLDER);
	}
	
	/**
	 * Returns bare folder names rather than paths, and an empty list when storage is unmounted or
	 * the saved-image folder is missing.
	 */
	public static List<String> getHistoryProfilesFolder() {
		String scanning_dir = Constants.SAVED_IMAGE_FOLDER;
		ArrayList<String> dirs = new ArrayList<String>();
		boolean externalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		try {
			if (externalStorageAvailable) {
				File f = new File(scanning_dir);
				if (f.exists() && f.isDirectory()) {
					File[] files = f.listFiles();          
					for (File inFile : files) {
						// Names starting with '.' are skipped as hidden.
						if (inFile.isDirectory() && inFile.getName().charAt(0) != '.') {
							try{
								// The parsed value is discarded; parsing only filters, so names
								// that are not numeric, or that exceed int range such as
								// "12345678901", throw and are dropped by the empty catch.
								Integer.parseInt(inFile.getName());
								// Folders whose scan finds no image are left out of the result.
								if (getWhatAppPictureList(inFile.getAbsolutePath()).size() > 0)
									dirs.add(inFile.getName());
							}
							catch (Exception ex) {
								
							}
							
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return dirs;
	}

	/**
	 * Returns absolute paths; an unmounted card or a missing folder gives an empty list.
	 */
	public static List<String> getWhatAppPictureList(String scanningPath) {
		List<String> imagesList = new ArrayList<String>();
		ArrayList<String> exts = new ArrayList<String>();
		exts.add("jpg");
		exts.add("jpeg");
		exts.add("png");
		boolean externalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		try {
			if (externalStorageAvailable) {
				File f = new File(scanningPath);
				if (f.exists() && f.isDirectory()) {
					File[] files = f.listFiles();          
					for (File inFile : files) {
						// Empty files and dot-files are excluded before the extension check.
						if (inFile.isFile() && inFile.length() > 0 && inFile.getName().charAt(0) != '.') {
							String[] filenameArray = inFile.getName().split("\\.");
							// The extension is the text after the last dot, so "Photo.JPG "
							// becomes "jpg" after lowercasing and trimming, while a name without a
							// dot is compared whole.
							String extension = filenameArray[filenameArray.length - 1];
							extension = extension.toLowerCase().trim();
							if (exts.contains(extension)) {
								// Any "%20" in the path is turned back into a space.
								imagesList.add(inFile.getAbsolutePath().replace("%20", " "));
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return imagesList;
	}

	/**
	 * Returns the lowercase hex digest, or null when the file can't be opened or read; the stream
	 * is closed in either case.
	 */
	public static String getMD5(String image_path) {
		String md5_file = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(image_path);
			md5_file = md5File(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(in);
		}
		return md5_file;
	}

	/**
	 * Accepts null and swallows close failures, so it can be called from finally blocks on streams
	 * that may never have opened.
	 */
	private static void closeStream(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored file name "<md5>.jpg" or null; group images and images without a contact
	 * ID are never backed up.
	 */
	public static String addImage4BK(ProfileImage image)  {
		if (image == null || image.isGroup() || image.getContactID() == null || image.getContactID().length() == 0) 
			return null;

		String fileName;
		File myDir = new File(Constants.SAVED_IMAGE_FOLDER);
		if (!myDir.exists())
			myDir.mkdirs();
		File folder = new File(Constants.SAVED_IMAGE_FOLDER + Constants.PATH_SEP + image.getContactID());
		try {
			if (!folder.exists()) 
				folder.mkdir();
			// A marker file named by NO_MEDIA_FILENAME is created in each contact folder.
			File no_media = new File(Constants.SAVED_IMAGE_FOLDER + Constants.PATH_SEP + image.getContactID() + Constants.PATH_SEP + Constants.NO_MEDIA_FILENAME);
			if (!no_media.exists())
				no_media.createNewFile();
			String md5FileName = getMD5(image.getPath());
			if (md5FileName == null) 
				return null;
			// Naming by content hash, together with copyFile treating an existing destination as
			// success, makes a repeated backup of the same picture return the same name without
			// copying. The suffix is always .jpg, whatever the source format is.
			fileName = md5FileName + ".jpg";
			String destinationFilePath = folder + Constants.PATH_SEP + fileName;
			if (copyFile(image.getPath(), destinationFilePath)) {
				return fileName;
			}
		} catch (Exception ex) {
			// Any failure while creating folders, hashing or copying gives null.
			return null;
		}
		return null;
	}

	/**
	 * Uses the same guard as addImage4BK, so ineligible images get an empty list instead of a
	 * scan.
	 */
	public static List<String> getProfileHistoryImages(ProfileImage image) {
		if (image != null && !image.isGroup() && image.getContactID() != null && image.getContactID().length() != 0) {
			return getWhatAppPictureList(Constants.SAVED_IMAGE_FOLDER + Constants.PATH_SEP + image.getContactID());
		} else
		{
			return new ArrayList<String>();
		}
	}

	/**
	 * Deletes depth first; the first child that fails stops the walk and returns false, leaving
	 * the remaining children in place, and a path that doesn't exist also returns false.
	 */
	public static boolean deleteDir(String dir_path) {
		boolean result = false;
		File dir = new File(dir_path);

		if (dir.exists()) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]).getAbsolutePath());
					if (!success) {
						return result;
					}
				}
			}
			result = dir.delete(); 
		}
		return result;
	}

	// An already existing destination file is left untouched and counts as success. A failed copy
	// removes its destination, so a later call copies again.
	public static boolean copyFile(String fromFilePath, String toFilePath) {
		boolean result = true;
		File dest = new File(toFilePath);
		InputStream in = null;
		OutputStream out = null;
		try {
			if (dest.exists())
				return result;
			else
				dest.createNewFile();
			in = new FileInputStream(fromFilePath);
			out = new FileOutputStream(toFilePath);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			in.close();
			out.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			closeStream(in);
			closeStream(out);
		}
		if (!result)
			dest.delete();
		return result;
	}

	/**
	 * Reads the stream in 4096-byte chunks without closing it, leaving the close to the caller;
	 * returns null if MD5 is unavailable.
	 */
	private static String md5File(InputStream is) throws IOException {
		try {
			final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
			byte[] bytes = new byte[4096];
			int read = 0;
			MessageDigest digest = MessageDigest.getInstance("MD5");
			while ((read = is.read(bytes)) != -1) {
				digest.update(bytes, 0, read);
			}
			byte[] messageDigest = digest.digest();
			StringBuilder sb = new StringBuilder(32);
			for (byte b : messageDigest) {
				// Each byte becomes two hex digits, high nibble then low; masking after the shift
				// drops sign extension, so byte 0xA3 (negative in Java) gives "a3".
				sb.append(HEX_DIGITS[(b >> 4) & 0x0f]);
				sb.append(HEX_DIGITS[b & 0x0f]);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Bitmap LoadBitmapImage(Context context, String path) {
		// A proportion of 1 targets the full screen width.
		return LoadBitmapImageRiduceMemory(context, path, 1);
	}

	/**
	 * Works in two passes: the bounds-only decode fills outWidth and outHeight without allocating
	 * pixels, the sample size is chosen for a square of screen width times prop, and the second
	 * pass decodes. Null is returned on OutOfMemoryError or when the file can't be decoded.
	 */
	public static Bitmap LoadBitmapImageRiduceMemory(Context context, String path, double prop) {
		Bitmap bitmap = null;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(path, options);
			int size = (int)(DeviceTools.getSreenWidth(context) *  prop);
			options.inSampleSize = calculateInSampleSize(options, size, size);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		catch (OutOfMemoryError e) {
		}

		return bitmap;
	}
	/**
	 * Applies the same two-pass decode to a drawable resource.
	 */
	public static Bitmap LoadBitmapImageRiduceMemory(Context context, int drawable_id, double prop) {
		Bitmap bitmap = null;

		try{
			Resources rsrc =  context.getResources();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(rsrc, drawable_id, options);
			int size = (int)(DeviceTools.getSreenWidth(context) *  prop);
			options.inSampleSize = calculateInSampleSize(options, size, size);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeResource(rsrc, drawable_id, options);
		}
		catch (OutOfMemoryError e) {
		}

		return bitmap;
	}



	/**
	 * For 4000x3000 against 1080x1080, the height ratio is round(2.78)=3 and the width ratio is
	 * round(3.70)=4, and the smaller value 3 is chosen; an image within both limits keeps 1.
	 * BitmapFactory may round the value down to a power of two.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public static boolean SaveImageInGallery(Context context, Bitmap image) {
		File myDir = new File(Constants.SAVED_IMAGE_FOLDER);
		if (!myDir.exists()) {
			myDir.mkdirs();
		}
		// The file name is the current time in milliseconds, written into the saved-image folder
		// root rather than into a contact subfolder.
		String title =  String.valueOf(System.currentTimeMillis());
		String fname = title + ".jpg";
		File file = new File(myDir, fname);
		FileOutputStream out = null;
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			// JPEG quality is 100, and once writing succeeds the file is handed to
			// SingleMediaScanner.
			image.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			new SingleMediaScanner(context, file);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
		finally {
			closeStream(out);
		}
		return true;
	}

	 /**
	  * Replaces the home-screen wallpaper; an IOException returns false.
	  */
	 public static boolean setImageAsHomeBackground(Context context, Bitmap image) {
		 try {
			 WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
			 wallpaperManager.setBitmap(image);
			 return true;
		 } catch (IOException e) {
			 e.printStackTrace();
			 return false;
		 }
	 }


	/**
	 * Encodes as PNG, which is lossless, so the quality argument of 0 has no effect; a null bitmap
	 * or a failed encoding yields null.
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		byte[] bytes = null;
		if (bitmap != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
				bytes = baos.toByteArray();
			} catch (Exception e){
				
			}
		}
		return bytes;
	}


}
