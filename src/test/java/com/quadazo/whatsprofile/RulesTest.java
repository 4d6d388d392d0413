/*
 * Checks, under Robolectric, the rules the app's tools and screens keep: how picture file names
 * become numbers and contact names, which files and history folders are listed, how backups are
 * named, copied and deleted, how bitmaps are sampled, and how the main list, search, reload,
 * delete-all, gallery, picture errors and the update check behave. Before every test the folder
 * stubs/device is loaded through Device.load, so each test starts from the same pictures, contacts
 * and history. Files made here hold only zero bytes, so only their names and sizes matter. Screen
 * tests read their results from toasts, window titles and list rows.
 */
package com.quadazo.whatsprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quadazo.constants.Constants;
import com.quadazo.enums.ESortingType;
import com.quadazo.tasks.LoadProfilesImageTask;
import com.quadazo.tools.ContactTools;
import com.quadazo.tools.FileTools;
import com.quadazo.view.DialogUpdateApplication;
import com.quadazo.view.Gallery;
import com.quadazo.view.ProfileImage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/** The rules the screens rest on: names and numbers, which files count, backups, rows of two, errors. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * The backup folder, holding one subfolder per contact id; tests write into it directly to set
	 * up a contact's history.
	 */
	private static final File HISTORY = new File(Constants.SAVED_IMAGE_FOLDER);

	@Before
	public void device() throws Exception {
		Device.load(new File("stubs/device"));
	}

	/**
	 * Creates the folder if it is missing and writes the given number of zero bytes, so 0 makes an
	 * empty file; an existing file of the same name is overwritten.
	 */
	private static File picture(File dir, String name, int bytes) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), new byte[bytes]);
		return file;
	}

	@Test
	public void fileNamesGiveNumbersAndAGroupItsOwner() {
		// A number is the file name up to its first dot, so 391234-5678.x.png gives 391234-5678.
		assertEquals("391234", ContactTools.getNumberFromFileName("/a/b/391234.jpg"));
		assertEquals("391234-5678", ContactTools.getNumberFromFileName("/a/391234-5678.x.png"));
		// Three files give two names: a number with a dash suffix (39999-1) is a group shown with
		// its owner's number, and the sorted list has no entry for the all-dash name.
		List<String> files = Arrays.asList("/p/39999-1.jpg", "/p/---.jpg", "/p/+39 333 987 6543.jpg");
		LoadProfilesImageTask task = new LoadProfilesImageTask(null, ESortingType.ALPHA);
		List<String> names = ContactTools.getContactName(RuntimeEnvironment.getApplication(), files, ESortingType.ALPHA, task)
				.stream().map(ProfileImage::getNameInAddressBook).collect(Collectors.toList());
		assertEquals(Arrays.asList("Group\n39999 (owner)", "Marco Bianchi"), names);
	}

	@Test
	public void picturesAreNonEmptyImageFilesAndHistoryFoldersAreNumeric() throws Exception {
		// Only .jpg, .jpeg and .png count, in any letter case and with dots allowed inside the
		// name; the gif, the empty file, the name that starts with a dot and the folder named like
		// a picture are all left out.
		File dir = new File(Device.SDCARD, "scan");
		picture(dir, "A.b.JPG", 10);
		picture(dir, "c.Png", 10);
		picture(dir, "d.jpeg", 10);
		picture(dir, "e.gif", 10);
		picture(dir, "empty.jpg", 0);
		picture(dir, ".hidden.jpg", 10);
		new File(dir, "folder.jpg").mkdir();
		List<String> found = new ArrayList<String>();
		for (String path : FileTools.getWhatAppPictureList(dir.getPath()))
			found.add(new File(path).getName());
		// The listing order is not part of the rule, so the names are sorted before they are
		// compared.
		found.sort(null);
		assertEquals(Arrays.asList("A.b.JPG", "c.Png", "d.jpeg"), found);

		// Only numeric history folders that hold a file are listed: 1 comes from the device folder
		// and 7 is made here, while the empty 8, the non-numeric abc and the eleven-digit
		// 99999999999 are all missing from the expected result.
		picture(new File(HISTORY, "7"), "x.jpg", 10);
		new File(HISTORY, "8").mkdirs();
		picture(new File(HISTORY, "abc"), "x.jpg", 10);
		picture(new File(HISTORY, "99999999999"), "x.jpg", 10);
		List<String> folders = FileTools.getHistoryProfilesFolder();
		folders.sort(null);
		assertEquals(Arrays.asList("1", "7"), folders);

		// With storage unmounted, both listings give an empty list rather than failing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertTrue(FileTools.getWhatAppPictureList(dir.getPath()).isEmpty());
		assertTrue(FileTools.getHistoryProfilesFolder().isEmpty());
	}

	@Test
	public void backupIsNamedByMd5OnceAndDeleteDirRemovesWholeTrees() throws Exception {
		ProfileImage marco = new ProfileImage(new File(Device.PICTURES, "393339876543.jpg").getPath());
		marco.setContactID("2");
		// The backup is named by the MD5 of the picture plus .jpg and goes into the contact's
		// folder under HISTORY, next to a .nomedia file.
		String name = FileTools.addImage4BK(marco);
		assertEquals(FileTools.getMD5(marco.getPath()) + ".jpg", name);
		// A second call returns the same name without making a second copy, since the folder still
		// holds only two entries.
		assertEquals(name, FileTools.addImage4BK(marco));
		assertEquals(Arrays.asList(".nomedia", name), Device.names(new File(HISTORY, "2")).stream().sorted().toList());
		// A picture with no contact id gets no backup, and neither does one whose file is missing:
		// both give null.
		assertNull(FileTools.addImage4BK(new ProfileImage(marco.getPath())));
		ProfileImage missing = new ProfileImage("/no/such.jpg");
		missing.setContactID("5");
		assertNull(FileTools.addImage4BK(missing));
		File copy = new File(HISTORY, "2/copy.jpg");
		// A failed copy gives false and leaves no partial file at the destination.
		assertFalse(FileTools.copyFile("/no/such.jpg", copy.getPath()));
		assertFalse(copy.exists());
		// /proc/self/fd lists this process's open descriptors; after 50 MD5 runs fewer than 10
		// more may be open, so getMD5 must close what it opens.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++)
			FileTools.getMD5(marco.getPath());
		assertTrue(new File("/proc/self/fd").list().length < open + 10);

		// deleteDir gives false for a folder that does not exist, and for a tree with a nested
		// folder it removes everything, the root included, and gives true.
		assertFalse(FileTools.deleteDir(new File(HISTORY, "404").getPath()));
		picture(new File(HISTORY, "1/inner"), "y.jpg", 3);
		assertTrue(FileTools.deleteDir(new File(HISTORY, "1").getPath()));
		assertFalse(new File(HISTORY, "1").exists());
	}

	@Test
	public void sampleSizeFollowsTheTighterSide() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 4000;
		options.outHeight = 3000;
		// 4000x3000 into 1080x1080: the height ratio is 3000/1080 ≈ 2.8 and the width ratio ≈ 3.7,
		// and the expected 3 is the smaller ratio rounded; asking for the full size gives 1, no
		// sampling.
		assertEquals(3, FileTools.calculateInSampleSize(options, 1080, 1080));
		assertEquals(1, FileTools.calculateInSampleSize(options, 4000, 3000));
	}

	@Test
	public void historyNeedsTwoBackupsAGroupHasNoNumberAndSizesHaveUnits() throws Exception {
		// Only the contact id matters here, so the path is null; the history is read from folder 2
		// under HISTORY.
		ProfileImage marco = new ProfileImage(null);
		marco.setContactID("2");
		picture(new File(HISTORY, "2"), "a.jpg", 5);
		// One backup is not enough for a history: at least two are needed.
		assertFalse(marco.HasHistory());
		picture(new File(HISTORY, "2"), "b.jpg", 6);
		marco.getBkImages(true);
		assertTrue(marco.HasHistory());
		assertEquals(2, marco.HistoryCount());

		// A file name with a dash suffix is a group and has no phone number; a plain number name
		// gives that number.
		assertNull(new ProfileImage("/p/393331234567-1400000000.jpg").getPhoneNumber());
		assertEquals("393331234567", new ProfileImage("/p/393331234567.jpg").getPhoneNumber());

		// Sizes step by 1024 with one decimal: 1536 B is 1.5 KB, 1572864 B is 1.5 MB, 500 B stays
		// in B, and 0 bytes leaves only spaces after Size:.
		assertTrue(info(1536).contains("\nSize: 1.5 KB\n"));
		assertTrue(info(500).contains("\nSize: 500 B\n"));
		assertTrue(info(1572864).contains("\nSize: 1.5 MB\n"));
		assertTrue(info(0).contains("\nSize:  \n"));
	}

	/**
	 * Writes a picture named after its own size under SDCARD/info and returns that picture's info
	 * text.
	 */
	private static String info(int bytes) throws Exception {
		return new ProfileImage(picture(new File(Device.SDCARD, "info"), bytes + ".jpg", bytes).getPath()).getImgInfoString();
	}

	@Test
	public void anOddCountOfHistoryContactsLeavesTheLastCellEmpty() throws Exception {
		// A copy of Marco's picture under a second number adds a contact, so the history contacts
		// fill two rows of two cells, the last one half empty.
		Device.copy(new File(Device.PICTURES, "393339876543.jpg"), new File(Device.PICTURES, "12025550100.jpg"));
		MainActivity main = Device.openMain();
		assertEquals(2, Device.galleryRows(main));
		android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.gallery_table);
		// Row 0's view is passed back to build row 1, as a recycling list does, so the second cell
		// must be cleared and must lose the click listener it had in row 0.
		View last = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("Zoe Clark | (1)", ((TextView) last.findViewById(R.id.tv_description_1)).getText().toString());
		assertEquals("", ((TextView) last.findViewById(R.id.tv_description_2)).getText().toString());
		assertFalse(last.findViewById(R.id.layout_2).hasOnClickListeners());
	}

	@Test
	public void aSearchBeforeTheFirstScanEndsRunsOnItsResult() {
		// Only set up, not opened through Device.openMain, so the search is typed while the first
		// scan may still be under way; it must then run on that scan's result, giving one row and
		// the title 1 results.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText edit = (EditText) Device.selectWhileBusy(main, R.id.menu_search).getActionView();
		edit.setText("marco");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Device.idle();
		assertEquals(Arrays.asList("Marco Bianchi"), Device.rows(main));
		assertEquals("1 results", main.getTitle().toString());
	}

	@Test
	public void aReloadDuringASearchRunsTheSearchAgain() {
		MainActivity main = Device.openMain();
		EditText edit = (EditText) Device.select(main, R.id.menu_search).getActionView();
		edit.setText("anna");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Device.idle();
		// The drawer's update button followed by the dialog's positive button reloads the
		// contacts; the active search for anna must run again on the new list, which now also
		// holds a group owned by Anna.
		Device.drawer(main, R.id.bt_update_contact);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals("1 contact photos updated", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Anna Rossi", "Group\nAnna Rossi (owner)"), Device.rows(main));
		assertEquals("2 results", main.getTitle().toString());
	}

	@Test
	public void aFailedDeleteAllToastsAndRescans() throws Exception {
		// The %20 in this name comes back as a space in the row that is left after the failed
		// delete, under Unknown.
		picture(Device.PICTURES, "39333%201.jpg", 10);
		MainActivity main = Device.openMain();
		Device.drawer(main, R.id.delete_all);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals(main.getString(R.string.error_deleting), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Unknown\n(39333 1)"), Device.rows(main));
	}

	@Test
	public void galleryWithNoExtrasOrNoHistoryCloses() {
		// Without extras the gallery closes at once; with contact id 3, which has no history
		// folder, it closes after loading and toasts ops_load_gallery.
		assertTrue(Robolectric.buildActivity(Gallery.class).setup().get().isFinishing());
		Gallery none = Robolectric.buildActivity(Gallery.class, new Intent().putExtra("contact_id", "3")).setup().get();
		Device.idle();
		assertTrue(none.isFinishing());
		assertEquals(none.getString(R.string.ops_load_gallery), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureThatCantBeLoadedIsNotWritten() throws Exception {
		Files.write(new File(Device.PICTURES, "393339876543.jpg").toPath(), "not a picture".getBytes());
		MainActivity main = Device.openMain();
		// Row 3 is expected to hold the overwritten picture: setting it as the contact photo
		// toasts update_profile_image_ko, and saving it to the gallery toasts
		// cant_save_image_in_gallery.
		Device.row(main, 3).findViewById(R.id.layout_set_image_profile).performClick();
		Device.click(ShadowDialog.getLatestDialog(), R.id.delete_button);
		assertEquals(main.getString(R.string.update_profile_image_ko), ShadowToast.getTextOfLatestToast());
		Device.row(main, 3).findViewById(R.id.layout_save_image).performClick();
		Device.idle();
		assertEquals(main.getString(R.string.cant_save_image_in_gallery), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noDialogWhenTheServerAnswersNoVersion() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		// A loopback server on a free port (0) serves as the HTTP proxy for every request and
		// answers {} with no version field; the app must ask exactly once and show no
		// DialogUpdateApplication.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			asked.incrementAndGet();
			// The length 2 matches the two bytes of {}.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		Device.openMain();
		server.stop(0);
		assertEquals(1, asked.get());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DialogUpdateApplication));
	}
}
