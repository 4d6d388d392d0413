/*
 * Runs the app's start as a single test: it loads a device folder, named by the device system
 * property or stubs/device by default, opens MainActivity and lets it settle. If MainActivity is
 * finishing and has started another activity, that intent is used to build NoImagesFoundActivity;
 * otherwise the window title and one line per contact row are printed. The screen, and any dialog
 * still showing, are then drawn into PNG files under target/.
 */
package com.quadazo.whatsprofile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: mvn -q test -Dtest=Start [-Ddevice=folder]. Opens MainActivity as the launcher
 * does on a device made from the folder, prints what the Contacts page shows and saves a picture
 * of the screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
	@Test
	public void start() throws Exception {
		Device.load(new File(System.getProperty("device", "stubs/device")));
		Activity activity = Device.openMain();
		Device.settle();
		// The started intent is read first, since a finishing activity is taken as one that has
		// handed over to its next screen.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (activity.isFinishing() && next != null) {
			System.out.println("Opened " + next.getComponent().getShortClassName());
			// Only the class name is printed; the intent is always built as NoImagesFoundActivity.
			activity = Robolectric.buildActivity(NoImagesFoundActivity.class, next).setup().get();
			Device.settle();
		} else {
			System.out.println(activity.getTitle());
			ListAdapter rows = ((ListView) activity.findViewById(R.id.table_layout)).getAdapter();
			// The adapter may be null when no list was set, and then no rows are printed.
			for (int i = 0; rows != null && i < rows.getCount(); i++) {
				View row = Device.row(activity, i);
				// The history count is added only when the row's history area is visible.
				String history = row.findViewById(R.id.layout_history).getVisibility() == View.VISIBLE
						? " | history: " + ((TextView) row.findViewById(R.id.tv_history_count)).getText() : "";
				// Line breaks in the contact text, such as the one in a group's name, become
				// spaces so that each row stays on one line.
				System.out.println("- " + ((TextView) row.findViewById(R.id.tv_tool_layout)).getText().toString().replace('\n', ' ')
						+ " | " + ((TextView) row.findViewById(R.id.tv_current_profile)).getText() + history);
			}
		}
		save(activity.getWindow().getDecorView(), "target/start.png");
		// Null when no dialog was ever shown; a dismissed dialog is skipped as well.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.tv_info)).getText());
			save(dialog.getWindow().getDecorView(), "target/start-dialog.png");
		}
	}

	private static void save(View view, String path) throws Exception {
		// Math.max(1, …) because a bitmap needs a positive size, while a view that has not been
		// laid out has width or height 0.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved in " + path);
	}
}
