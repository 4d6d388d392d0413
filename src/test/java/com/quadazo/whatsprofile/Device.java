/*
 * Helper shared by the page tests; load() must run before openMain() or any other helper, since it
 * resets external storage, installs the paused executor that idle() drains, registers the contacts
 * provider and points the HTTP proxy at a local port. The UI helpers act as taps and menus do and
 * end with idle(), so assertions see finished tasks. The static fields carry the executor and
 * server from one load() to the next.
 */
package com.quadazo.whatsprofile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.quadazo.constants.Constants;
import com.quadazo.tools.FileTools;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import stubs.ContactsProvider;
import stubs.UpdateServer;

/**
 * Makes the device from a device folder: its sdcard tree becomes the external storage, its contacts
 * go into the contacts stand-in and its latest_version, if any, is served by the update stand-in.
 * AsyncTasks run when idle() is called.
 */
public class Device {
	/**
	 * Both roots come from the app's own constants, so the tests follow wherever the app writes.
	 */
	public static final File SDCARD = new File(Constants.SAVED_IMAGE_FOLDER).getParentFile();
	public static final File PICTURES = new File(Constants.WHATSAPP_PROFILE_FOLDER);
	private static PausedExecutorService tasks;
	private static HttpServer server;

	public static void load(File folder) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Wiped and copied afresh, so each test starts from the folder's files rather than the
		// previous test's changes.
		FileTools.deleteDir(SDCARD.getPath());
		copy(new File(folder, "sdcard"), SDCARD);
		// Made even when the folder has no sdcard tree, so the app can scan an empty device.
		PICTURES.mkdirs();
		tasks = new PausedExecutorService();
		// AsyncTasks queue here instead of running until idle() runs them.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
		File list = new File(folder, "contacts");
		if (list.exists())
			for (String line : Files.readAllLines(list.toPath())) {
				// Each line is name;number; a line without exactly two fields is skipped.
				String[] parts = line.split(";");
				if (parts.length == 2)
					addContact(contacts, parts[0], parts[1]);
			}
		// Stops the previous load's server so its port is freed.
		if (server != null)
			server.stop(0);
		server = null;
		// The app's HTTP goes through a proxy on this machine: the update stand-in, or with no
		// latest_version a closed port, so the check fails quietly and nothing leaves the machine.
		File latest = new File(folder, "latest_version");
		int port;
		if (latest.exists()) {
			server = UpdateServer.start(latest);
			port = server.getAddress().getPort();
		} else {
			// Port 0 picks a free port; closing it at once leaves a port nobody listens on, so
			// connections are refused.
			ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
			port = closed.getLocalPort();
			closed.close();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static long addContact(ContactsProvider contacts, String name, String number) {
		ContentValues raw = new ContentValues();
		raw.put("display_name", name);
		// The new raw contact's id is the last segment of the URI the insert returns; the phone
		// row links to it.
		long id = Long.parseLong(contacts.insert(Uri.parse("content://com.android.contacts/raw_contacts"), raw).getLastPathSegment());
		ContentValues phone = new ContentValues();
		phone.put("raw_contact_id", id);
		phone.put("mimetype", "vnd.android.cursor.item/phone_v2");
		phone.put("data1", number);
		contacts.insert(Uri.parse("content://com.android.contacts/data"), phone);
		return id;
	}

	/** Runs the app's tasks and the main looper until both are quiet. */
	public static void idle() {
		// At most 50 rounds: tasks can post to the looper and looper messages can queue tasks, so
		// both run until a round runs nothing and nothing is queued.
		for (int i = 0; i < 50; i++) {
			int ran = tasks.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			if (ran == 0 && !tasks.hasQueuedTasks())
				return;
		}
	}

	/** Gives the image loader's own threads time to deliver, then runs the main looper. */
	public static void settle() throws InterruptedException {
		// Ten 100 ms sleeps, each followed by idle(), about one second in all.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			idle();
		}
	}

	/** Opens MainActivity as the launcher does and lets its scans end. */
	public static MainActivity openMain() {
		// setup() takes the activity through create, start, resume and visible; idle() then lets
		// the scans it started finish.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		idle();
		return main;
	}

	/** The Contacts page's row at position, bound as the list binds it. */
	public static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.table_layout);
		// A null convertView makes the adapter inflate a fresh row, so no layout pass of the list
		// is needed.
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of each row of the Contacts page. */
	public static List<String> rows(Activity activity) {
		List<String> names = new ArrayList<String>();
		ListView list = (ListView) activity.findViewById(R.id.table_layout);
		// A list with no adapter yields no rows.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			names.add(((TextView) row(activity, i).findViewById(R.id.tv_tool_layout)).getText().toString());
		return names;
	}

	/** Selects an action bar item as a tap on it does, the menu made as the window makes it. */
	public static MenuItem select(Activity activity, int id) {
		MenuItem item = selectWhileBusy(activity, id);
		idle();
		return item;
	}

	/** Selects an action bar item while the app's tasks still wait. */
	public static MenuItem selectWhileBusy(Activity activity, int id) {
		// The menu is built and prepared through the activity's own panel callbacks, then the item
		// is dispatched the way a tap dispatches it.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		MenuItem item = menu.findItem(id);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		return item;
	}

	/** Taps an item of the side drawer. */
	public static void drawer(Activity activity, int id) {
		((ViewGroup) activity.findViewById(R.id.drawer_layout)).getChildAt(1).findViewById(id).performClick();
		// The item is found under the drawer layout's second child and clicked whether the drawer
		// is open or not; idle() then runs what the click queued.
		idle();
	}

	/** How many rows the Gallery page shows. */
	public static int galleryRows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.gallery_table);
		// Counts only a shown list, so a hidden gallery counts as empty.
		return list.getAdapter() == null || !list.isShown() ? 0 : list.getAdapter().getCount();
	}

	/** Taps the view that shows the given text, as a user finds a button by its label. */
	public static void tap(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// Takes the first view with the string's text; if none matches, get(0) throws.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	/** A device folder made of stubs/device and the given latest_version. */
	public static File withLatestVersion(String version) throws Exception {
		// A fresh temporary copy, so writing latest_version never touches the shared folder.
		File folder = Files.createTempDirectory("device").toFile();
		copy(new File("stubs/device"), folder);
		Files.write(new File(folder, "latest_version").toPath(), version.getBytes());
		return folder;
	}

	public static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	static void copy(File from, File to) throws Exception {
		// Recursive copy keeping attributes such as modification time; a missing source copies
		// nothing.
		if (from.isDirectory()) {
			to.mkdirs();
			for (String child : from.list())
				copy(new File(from, child), new File(to, child));
		} else if (from.exists())
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
	}

	static List<String> names(File dir) {
		String[] names = dir.list();
		// A missing or unreadable folder gives an empty list rather than null.
		return names == null ? List.of() : List.of(names);
	}
}
