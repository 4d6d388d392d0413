/*
 * Opens the viewer as a tap on the first row's picture does: the intent MainActivity starts is
 * captured and used to build ViewProfileImage. The test then checks that the picture shows, that a
 * hand-made two-finger pinch raises the image matrix's x scale, and that each menu item acts: save
 * adds a file to WhatsAppContactPhoto, wallpaper toasts, and set-as and share start chooser
 * intents. pinch and event build the MotionEvents themselves, every finger at y 150 and centred on
 * x 150.
 */
package com.quadazo.whatsprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quadazo.view.TouchImageView;
import com.quadazo.view.ViewProfileImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The full-screen viewer, opened from a row's picture, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	@Test
	public void viewerShowsThePictureZoomsAndOffersItsMenu() throws Exception {
		Device.load(new File("stubs/device"));
		MainActivity main = Device.openMain();
		Device.row(main, 0).findViewById(R.id.profile_image).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The extra carries the picture's path, and the first row holds 393331234567.jpg.
		assertEquals(new File(Device.PICTURES, "393331234567.jpg").getPath(), open.getStringExtra("profile_image"));
		ViewProfileImage viewer = Robolectric.buildActivity(ViewProfileImage.class, open).setup().get();
		Device.idle();
		TouchImageView image = (TouchImageView) viewer.findViewById(R.id.snoop);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());

		// Laid out by hand at 300x300, so that the pinch centre at 150,150 falls in its middle.
		image.layout(0, 0, 300, 300);
		float before = scale(image);
		pinch(image);
		assertTrue(scale(image) > before);

		// Files are counted before and after saving, so the test holds whatever the folder already
		// contains.
		int saved = Device.names(new File(Device.SDCARD, "WhatsAppContactPhoto")).size();
		Device.select(viewer, R.id.save_image_menu);
		assertEquals(viewer.getString(R.string.image_saved_in_gallery), ShadowToast.getTextOfLatestToast());
		assertEquals(saved + 1, Device.names(new File(Device.SDCARD, "WhatsAppContactPhoto")).size());
		Device.select(viewer, R.id.wallpaper_image);
		assertEquals("Image has been set as wallpaper!", ShadowToast.getTextOfLatestToast());
		Device.select(viewer, R.id.contact_image);
		Intent setAs = shadowOf(viewer).getNextStartedActivity();
		// Set As comes wrapped in a chooser: the title is an extra, and the ATTACH_DATA intent
		// sits inside EXTRA_INTENT.
		assertEquals("Set As", setAs.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) setAs.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Device.select(viewer, R.id.share_image);
		// Share is wrapped the same way, and its stream names the picture file.
		Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("393331234567.jpg"));
	}

	private static float scale(View image) {
		float[] values = new float[9];
		((TouchImageView) image).getImageMatrix().getValues(values);
		// MSCALE_X is the matrix's horizontal scale, which a pinch out must raise.
		return values[Matrix.MSCALE_X];
	}

	/** Two fingers that move apart from 100 px to 260 px. */
	private static void pinch(View view) {
		// Finger 1 goes down with its pointer index packed into the action bits above
		// ACTION_POINTER_INDEX_SHIFT; eight moves 20 ms apart widen the gap by 20 px each, 100 + 8
		// × 20 = 260, and finger 1 lifts at 260 after 200 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, 100));
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
		for (int step = 1; step <= 8; step++)
			view.dispatchTouchEvent(event(t + step * 20, MotionEvent.ACTION_MOVE, 2, 100 + step * 20));
		view.dispatchTouchEvent(event(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 260));
	}

	private static MotionEvent event(long time, int action, int fingers, int distance) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// The fingers are placed evenly about x 150: a distance of 260 puts finger 0 at 20 and
			// finger 1 at 280, and a distance of 100 puts them at 100 and 200.
			coords[i].x = 150 + (i == 0 ? -distance / 2 : distance / 2);
			coords[i].y = 150;
		}
		// After the coordinates come metaState 0, buttonState 0, x and y precision 1, deviceId 0,
		// edgeFlags 0, source 0 and flags 0.
		return MotionEvent.obtain(time, time, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
