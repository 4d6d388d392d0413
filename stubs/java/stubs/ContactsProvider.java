// Stand-in for the phone's address book: not Android's contacts provider. A
// ContentProvider for the authority com.android.contacts, backed by SQLite, that answers only the
// calls the app makes: phone_lookup/<number>, raw_contacts, data/phones, data (query, update,
// insert of the photo row) and contacts/<id>/photo. The start and the tests register it and fill
// it through insert on raw_contacts and data.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ContactsProvider extends ContentProvider {
	public static final String AUTHORITY = "com.android.contacts";
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private static final String PHOTO = "vnd.android.cursor.item/photo";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null name keeps the database in memory only, so the contacts are lost with the
		// provider, unlike the stored address book.
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
						+ " data1 TEXT, data15 BLOB, is_super_primary INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("phone_lookup"))
			return phoneLookup(uri.getLastPathSegment(), projection);
		if (path.get(0).equals("raw_contacts"))
			return db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
		if (path.size() > 1 && path.get(1).equals("phones"))
			return db.query("data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id", projection,
					"mimetype = ? AND (" + selection + ")", prepend(PHONE, selectionArgs), null, null, sortOrder);
		// Any other path falls through to the data table, where Android's provider rejects a URI
		// it does not know.
		return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * The contacts with a number that matches as Android matches numbers: display_name, _id (the
	 * contact's id) and photo_thumb_uri, set when the contact has a photo.
	 */
	private Cursor phoneLookup(String number, String[] projection) {
		MatrixCursor result = new MatrixCursor(projection);
		Cursor phones = db.rawQuery("SELECT contact_id, display_name, data1, raw_contacts._id FROM data JOIN raw_contacts"
				+ " ON data.raw_contact_id = raw_contacts._id WHERE mimetype = ? ORDER BY contact_id", new String[] { PHONE });
		while (phones.moveToNext()) {
			if (!PhoneNumberUtils.compare(number, phones.getString(2)))
				continue;
			MatrixCursor.RowBuilder row = result.newRow();
			for (String column : projection) {
				if (column.equals("display_name"))
					row.add(phones.getString(1));
				else if (column.equals("_id"))
					row.add(phones.getString(0));
				else if (column.equals("photo_thumb_uri"))
					row.add(photo(phones.getString(3)) == null ? null : "content://" + AUTHORITY + "/contacts/" + phones.getString(0) + "/photo");
				else
					row.add(null);
			}
		}
		phones.close();
		return result;
	}

	private byte[] photo(String rawContactId) {
		Cursor cursor = db.query("data", new String[] { "data15" }, "raw_contact_id = ? AND mimetype = ?",
				new String[] { rawContactId, PHOTO }, null, null, null);
		byte[] bytes = cursor.moveToFirst() ? cursor.getBlob(0) : null;
		cursor.close();
		return bytes;
	}

	/**
	 * contacts/<id>/photo: the bytes of the contact's photo row.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String contactId = uri.getPathSegments().get(1);
		Cursor raw = db.query("raw_contacts", new String[] { "_id" }, "contact_id = ?", new String[] { contactId }, null, null, null);
		byte[] bytes = raw.moveToFirst() ? photo(raw.getString(0)) : null;
		raw.close();
		if (bytes == null)
			throw new FileNotFoundException(uri.toString());
		try {
			File file = File.createTempFile("photo", ".png", getContext().getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes);
			out.close();
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		long id = db.insert(table, null, values);
		if (table.equals("raw_contacts") && !values.containsKey("contact_id")) {
			ContentValues contact = new ContentValues();
			contact.put("contact_id", id);
			db.update(table, contact, "_id = ?", new String[] { String.valueOf(id) });
		}
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("data", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and reports 0, where Android's contacts provider removes the matching
		// rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Gives no MIME type for any URI, unlike Android's provider, which names one for each kind
		// of URI.
		return null;
	}

	private static String[] prepend(String first, String[] rest) {
		String[] all = new String[rest == null ? 1 : rest.length + 1];
		all[0] = first;
		for (int i = 1; i < all.length; i++)
			all[i] = rest[i - 1];
		return all;
	}
}
