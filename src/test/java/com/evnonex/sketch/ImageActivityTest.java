package com.evnonex.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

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

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

	@Before
	public void sketchAtLevelTwo() {
		OpenActivity.isSketchEffect = true;
		SettingsActivity.effectLevel = 2;
		ImageActivity.currentLevel = 2;
	}

	/** A 200x100 PNG, dark on the left half and light on the right. */
	private static String halves() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 100; y++) {
				bitmap.setPixel(x, y, x < 100 ? Color.rgb(60, 60, 60) : Color.rgb(200, 200, 200));
			}
		}
		File file = new File(Environment.getExternalStorageDirectory(), "pencilsketch/temp/cropedImage.png");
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
		for (int i = 0; i < 500 && activity.dialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
	}

	/** Red channel along the middle row. */
	private static int[] row(Bitmap bitmap) {
		int[] row = new int[bitmap.getWidth()];
		for (int x = 0; x < row.length; x++) {
			row[x] = Color.red(bitmap.getPixel(x, bitmap.getHeight() / 2));
		}
		return row;
	}

	private static int sum(int[] values) {
		int sum = 0;
		for (int value : values) {
			sum += value;
		}
		return sum;
	}

	@Test
	public void showsPencilSketch() throws Exception {
		Bitmap sketch = shown(start(halves()));
		assertEquals(200, sketch.getWidth());
		assertEquals(100, sketch.getHeight());
		int[] row = row(sketch);
		assertTrue(row[10] > 240 && row[190] > 240);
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
		int before = sum(row(shown(activity)));
		activity.findViewById(R.id.btnsettings).performClick();
		IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(3, settings.requestCode);

		SettingsActivity.effectLevel = 3;
		shadowOf(activity).receiveResult(settings.intent, android.app.Activity.RESULT_OK, null);
		assertTrue(sum(row(shown(activity))) < before);
	}
}
