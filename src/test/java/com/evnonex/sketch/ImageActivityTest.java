/*
 * Robolectric tests drive the sketch screen with PNGs written under emulated external storage,
 * wait for its progress dialog to close, then read the bitmap the image view shows. The screen's
 * mode and strength come from static fields on OpenActivity, SettingsActivity and ImageActivity,
 * so every test starts from the values set in the @Before method. The tests cover the pencil
 * sketch, an unreadable path, a redraw after the settings screen returns, the oil paint mode,
 * sharing through Photoshare, a failed save and the clean-up on back.
 */
package com.evnonex.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.photo.sharekit.Photoshare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

	/**
	 * Static fields outlive a single test, so resetting them before each one stops a change such
	 * as the oil test's isSketchEffect = false from reaching the next test.
	 */
	@Before
	public void sketchAtLevelTwo() {
		OpenActivity.isSketchEffect = true;
		SettingsActivity.effectLevel = 2;
		ImageActivity.currentLevel = 2;
	}

	/** A 200x100 PNG, dark on the left half and light on the right. */
	private static String halves() throws Exception {
		// Flat grey halves give the sketch one sharp edge at x = 100 and no detail elsewhere, so
		// edge and flat columns can be checked apart.
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 100; y++) {
				bitmap.setPixel(x, y, x < 100 ? Color.rgb(60, 60, 60) : Color.rgb(200, 200, 200));
			}
		}
		// The name puts the file in pencilsketch/temp, the folder the back test expects to be
		// deleted.
		return save(bitmap, "pencilsketch/temp/cropedImage.png");
	}

	/** Writes bitmap as a PNG under external storage and returns its path. */
	private static String save(Bitmap bitmap, String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// FileOutputStream cannot create missing parent folders, so they are made first.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	private static ImageActivity start(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
		return Robolectric.buildActivity(ImageActivity.class, intent.putExtra("cropedImagePath", path)).setup().get();
	}

	/** Waits for the background conversion and returns what the image view then shows. */
	private static Bitmap shown(ImageActivity activity) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds; idling the main looper runs the work
		// posted when conversion ends, which is what dismisses the dialog.
		for (int i = 0; i < 500 && activity.dialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The cast expects a BitmapDrawable; the bitmap is read whether or not the dialog closed
		// in time.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
	}

	/** Red channel along the middle row. */
	private static int[] row(Bitmap bitmap) {
		int[] row = new int[bitmap.getWidth()];
		for (int x = 0; x < row.length; x++) {
			// Test images are grey, so the red channel stands for brightness; for a 100 px high
			// image this reads row 50.
			row[x] = Color.red(bitmap.getPixel(x, bitmap.getHeight() / 2));
		}
		return row;
	}

	@Test
	public void showsPencilSketch() throws Exception {
		Bitmap sketch = shown(start(halves()));
		assertEquals(200, sketch.getWidth());
		assertEquals(100, sketch.getHeight());
		int[] row = row(sketch);
		// Columns 10 and 190 lie deep inside each flat half, which the sketch must turn nearly
		// white whatever their grey.
		assertTrue(row[10] > 240 && row[190] > 240);
		// The dark line may fall on either side of the edge, so the darker of columns 97 and 98 is
		// checked.
		assertTrue(Math.min(row[97], row[98]) < 100);
	}

	@Test
	public void unreadablePathToastsAndFinishes() {
		ImageActivity activity = start(Environment.getExternalStorageDirectory() + "/none.jpg");
		assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void changedLevelRedrawsDarker() throws Exception {
		ImageActivity activity = start(halves());
		// The sum of the middle row's red values serves as one brightness figure to compare before
		// and after the level change.
		int before = Arrays.stream(row(shown(activity))).sum();
		activity.findViewById(R.id.btnsettings).performClick();
		IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		// Request code 3 is the one the settings button uses when it starts SettingsActivity for a
		// result.
		assertEquals(3, settings.requestCode);

		// The level is set directly, as if the user had saved level 3, before the result is
		// delivered.
		SettingsActivity.effectLevel = 3;
		shadowOf(activity).receiveResult(settings.intent, android.app.Activity.RESULT_OK, null);
		// The second shown() waits for the redraw started by the result; a higher level must give
		// a darker row.
		assertTrue(Arrays.stream(row(shown(activity))).sum() < before);
	}

	@Test
	public void oilPaintKeepsFlatAreasAndSmoothsNoise() throws Exception {
		// Switches this test to oil paint; the @Before method restores sketch mode for the others.
		OpenActivity.isSketchEffect = false;
		// A fixed seed keeps the noise, and so the measured change, the same on every run.
		java.util.Random random = new java.util.Random(7);
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 60; x++) {
			for (int y = 0; y < 40; y++) {
				int noise = random.nextInt(256);
				bitmap.setPixel(x, y, x < 30 ? Color.rgb(30, 120, 200) : Color.rgb(noise, noise, noise));
			}
		}
		ImageActivity activity = start(save(bitmap, "noise.png"));
		Bitmap oil = shown(activity);
		assertEquals(60, oil.getWidth());
		assertEquals(40, oil.getHeight());
		// Pixel (10, 20) is far from the boundary at x = 30, so all its neighbours share one
		// colour and it must come back unchanged.
		assertEquals(Color.rgb(30, 120, 200), oil.getPixel(10, 20));
		int changesBefore = 0, changesAfter = 0;
		// Starting at x = 41 keeps every compared pair well right of the boundary, so only noise
		// is measured; if the source row changes by 1700 in total, the output must change by less
		// than 850.
		for (int x = 41; x < 60; x++) {
			changesBefore += Math.abs(Color.red(bitmap.getPixel(x, 20)) - Color.red(bitmap.getPixel(x - 1, 20)));
			changesAfter += Math.abs(Color.red(oil.getPixel(x, 20)) - Color.red(oil.getPixel(x - 1, 20)));
		}
		assertTrue(changesAfter * 2 < changesBefore);

		activity.findViewById(R.id.btnshare).performClick();
		Bitmap shared = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getData().getPath());
		// A width of 60 shows that the shared file holds the oil result at full size.
		assertEquals(60, shared.getWidth());
	}

	@Test
	public void shareWritesNewFileAndHandsItToChooser() throws Exception {
		ImageActivity activity = start(halves());
		Bitmap sketch = shown(activity);
		activity.findViewById(R.id.btnshare).performClick();
		Intent first = shadowOf(activity).getNextStartedActivity();
		activity.findViewById(R.id.btnshare).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
		// Two shares must give two different Uris, so a second share does not overwrite the first
		// file.
		assertNotEquals(first.getData(), share.getData());
		File written = new File(share.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "pencilsketch"), written.getParentFile());
		assertEquals(sketch.getWidth(), BitmapFactory.decodeFile(written.getPath()).getWidth());
		assertEquals("pencilsketch", share.getStringExtra("foldername"));
		// Photoshare also expects the folder name and both ad id extras.
		assertTrue(share.hasExtra("fullScreenAdId") && share.hasExtra("bannerid"));

		// The share intent is fed to Photoshare as it arrives, to check that it wraps the file Uri
		// in an ACTION_SEND chooser and finishes.
		Photoshare photoshare = Robolectric.buildActivity(Photoshare.class, share).setup().get();
		Intent chooser = shadowOf(photoshare).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(share.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(photoshare.isFinishing());
	}

	@Test
	public void shareWithUnwritableStorageToastsInstead() throws Exception {
		// A blank 40x20 image is enough, since only saving is tested.
		ImageActivity activity = start(save(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), "plain.png"));
		shown(activity);
		// A plain file named pencilsketch stops a folder of that name from being made, so the save
		// for sharing fails.
		new File(Environment.getExternalStorageDirectory(), "pencilsketch").createNewFile();
		activity.findViewById(R.id.btnshare).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Unable to save the image for sharing", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backDeletesTempFolderAndAnnouncesIt() throws Exception {
		// The halves image's parent is pencilsketch/temp, the folder back must remove.
		File temp = new File(halves()).getParentFile();
		ImageActivity activity = start(temp + "/cropedImage.png");
		shown(activity);
		activity.onBackPressed();
		assertFalse(temp.exists());
		List<String> scanned = new ArrayList<>();
		// Every broadcast must be a media scan; the file is announced first, then its folder.
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcast.getAction());
			scanned.add(broadcast.getData().getPath());
		}
		assertEquals(Arrays.asList(temp + "/cropedImage.png", temp.getPath()), scanned);
	}
}
