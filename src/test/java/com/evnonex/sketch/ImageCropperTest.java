/*
 * Robolectric tests for the crop screen, started with a JPEG path under "imagePath". photo()
 * writes an 800x600 one-colour JPEG with a chosen EXIF orientation; the tests check that it is
 * fitted to the 320 px wide screen and turned, that rotate turns it, and that crop and cancel
 * write pencilsketch/temp/cropedImage.jpg and start ImageActivity with that path. passedOn() holds
 * the checks shared by every hand-off.
 */
package com.evnonex.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageCropperTest {

	/** An 800x600 JPEG with the given EXIF orientation. */
	static String photo(int orientation) throws Exception {
		// Each call overwrites the same photo.jpg.
		File file = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 90, 200));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The tag is added after compressing, since compress writes no orientation; saveAttributes
		// rewrites the file in place.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file.getPath();
	}

	private static ImageCropper start(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropper.class);
		return Robolectric.buildActivity(ImageCropper.class, intent.putExtra("imagePath", path)).setup().get();
	}

	private static Bitmap shown(ImageCropper activity) {
		// The image view's id belongs to the cropper library's resources, not the app's.
		ImageView image = (ImageView) activity.findViewById(com.edmodo.cropper.R.id.ImageView_image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** The sketch screen was started with the written file, which is returned decoded. */
	private static Bitmap passedOn(ImageCropper activity) {
		String path = Environment.getExternalStorageDirectory() + "/pencilsketch/temp/cropedImage.jpg";
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(path, next.getStringExtra("cropedImagePath"));
		// The crop screen must close once it has handed the image on.
		assertTrue(activity.isFinishing());
		return BitmapFactory.decodeFile(path);
	}

	private static void assertSize(int width, int height, Bitmap bitmap) {
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
	}

	@Test
	public void loadsPhotoFittedAndTurnedByExif() throws Exception {
		// 800x600 fits into the 320 px wide screen as 320x240, then orientation 6 turns it
		assertSize(240, 320, shown(start(photo(6))));
	}

	@Test
	public void missingFileToastsAndFinishes() {
		ImageCropper activity = start(Environment.getExternalStorageDirectory() + "/none.jpg");
		assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rotateTurnsPicture() throws Exception {
		// Orientation 1 is upright, so only the rotate button turns the picture, from 320x240 to
		// 240x320.
		ImageCropper activity = start(photo(1));
		activity.findViewById(R.id.rotate).performClick();
		assertSize(240, 320, shown(activity));
	}

	@Test
	public void cropWritesCropWindow() throws Exception {
		ImageCropper activity = start(photo(1));
		// the host does not run the second layout pass that CropImageView asks for
		for (int i = 0; i < 2; i++) {
			// Each pass asks for a fresh layout and runs it, so the crop window has its final
			// bounds before it is read.
			activity.cropImageView.requestLayout();
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bitmap crop = activity.cropImageView.getCroppedImage();
		// A crop window narrower than the full 320 px makes the crop's size differ from the whole
		// image's.
		assertTrue(crop.getWidth() < 320);
		activity.findViewById(R.id.crop).performClick();
		assertSize(crop.getWidth(), crop.getHeight(), passedOn(activity));
	}

	@Test
	public void cancelWritesWholeImage() throws Exception {
		ImageCropper activity = start(photo(1));
		activity.findViewById(R.id.cancel).performClick();
		// Cancel must pass on the whole fitted image at 320x240.
		assertSize(320, 240, passedOn(activity));
	}

	@Test
	public void unwritableStoragePassesNoPath() throws Exception {
		ImageCropper activity = start(photo(1));
		// A plain file named pencilsketch blocks the folder, so writing fails; ImageActivity is
		// still started, but with no path.
		new File(Environment.getExternalStorageDirectory(), "pencilsketch").createNewFile();
		activity.findViewById(R.id.cancel).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra("cropedImagePath"));
	}
}
