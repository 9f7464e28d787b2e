/*
 * Robolectric tests for the start screen: layout sizes, the promo web view and market button
 * depending on connectivity, gallery and camera flows into the crop screen, and the exit dialog on
 * back. start() launches whatever activity the manifest's launcher filter names, so a cast failure
 * there means the launcher is not OpenActivity. DeviceMediaStore, registered under the media store
 * authority, answers every data look-up with one row holding a static path and records the
 * argument of each scan call. pick() presses the gallery button, answers the pick request with a
 * content Uri and returns the intent the screen starts next.
 */
package com.evnonex.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenActivityTest {

	/** Starts the app as the launcher does: the activity that the manifest's launcher filter names. */
	private static OpenActivity start(boolean online) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The default network's active flag is what the screen reads as online or offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(online);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return (OpenActivity) Robolectric.buildActivity(launcher, launch).setup().get();
	}

	@Test
	public void startScreenShowsPromoOnlyWhenOnline() throws Exception {
		OpenActivity activity = start(true);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// Integer division: on a display 470 px high the padding is 94.
		assertEquals(height / 5, activity.findViewById(R.id.startbuttonlayout).getPaddingTop());
		View webView = activity.findViewById(R.id.webView);
		assertEquals(View.VISIBLE, webView.getVisibility());
		// For a 320 px wide display the web view is 320 * 66 / 100 = 211 px high.
		assertEquals(width * 66 / 100, webView.getLayoutParams().height);

		assertEquals(View.GONE, start(false).findViewById(R.id.webView).getVisibility());
	}

	/** The device's media store as the start screen uses it: DATA look-ups and file scans. */
	public static class DeviceMediaStore extends ContentProvider {
		/**
		 * Static, so a test can set the path before Robolectric creates the provider and read the
		 * scanned value afterwards.
		 */
		static String path, scanned;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The row holds one value, so it fits a one-column projection such as DATA;
			// MatrixCursor rejects a row whose length differs from the projection.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			// The scan argument is kept as the file path the screen announced, and a media store
			// content Uri is sent back.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
			return out;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void mediaStore(String path) {
		DeviceMediaStore.path = path;
		// Registering under MediaStore.AUTHORITY routes the screen's media store calls to this
		// provider.
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
	}

	private static Intent pick(OpenActivity activity, String path) {
		mediaStore(path);
		// The id in the Uri is not checked, since the provider answers any query with the same
		// path.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		activity.findViewById(R.id.gallery).performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent request = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, request.getAction());
		shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
		return shadow.getNextStartedActivity();
	}

	@Test
	public void galleryOpensCropperForImagesOnly() throws Exception {
		Intent cropper = pick(start(true), "/sdcard/DCIM/photo.png");
		assertEquals(ImageCropper.class.getName(), cropper.getComponent().getClassName());
		assertEquals("/sdcard/DCIM/photo.png", cropper.getStringExtra("imagePath"));
		// An upper-case .JPG extension must be accepted like .png.
		assertEquals("/sdcard/DCIM/IMG_1.JPG", pick(start(true), "/sdcard/DCIM/IMG_1.JPG").getStringExtra("imagePath"));

		OpenActivity activity = start(true);
		pick(activity, "/sdcard/DCIM/photo.webp");
		assertEquals("Image format not supported", ShadowToast.getTextOfLatestToast());
		// A WebP file is refused with a toast and nothing is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.gallery).performClick();
		// A result with no data must give the unreadable file toast.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraResultOpensCapturedFile() throws Exception {
		// Built directly rather than through start(), because recreate() needs the controller.
		ActivityController<OpenActivity> controller = Robolectric.buildActivity(OpenActivity.class).setup();
		// The path is left null, since the camera flow only needs the scan call recorded.
		mediaStore(null);
		controller.get().findViewById(R.id.camera).performClick();
		Intent capture = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		String file = DeviceMediaStore.scanned;
		// The capture file must sit under external storage with a .jpg name.
		assertTrue(file.startsWith(Environment.getExternalStorageDirectory().getPath()) && file.endsWith(".jpg"));

		// the system may destroy the start screen while the camera is in front
		controller.recreate();
		ShadowActivity shadow = shadowOf(controller.get());
		// The result carries no data, so the screen must find the capture path again after being
		// recreated.
		shadow.receiveResult(capture, Activity.RESULT_OK, null);
		Intent cropper = shadow.getNextStartedActivity();
		assertEquals(ImageCropper.class.getName(), cropper.getComponent().getClassName());
		assertEquals(file, cropper.getStringExtra("imagePath"));
	}

	@Test
	public void moreOpensMarketOnlyWhenOnline() throws Exception {
		OpenActivity activity = start(true);
		activity.findViewById(R.id.btnMore).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:Sample+Developer", market.getDataString());

		activity = start(false);
		// Offline, the free button must toast and start nothing.
		activity.findViewById(R.id.btnFree).performClick();
		assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backShowsExitDialog() throws Exception {
		OpenActivity activity = start(true);
		// Both down and up are sent, as a real back press delivers them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// Only the dialog's exit button finishes the screen.
		dialog.findViewById(R.id.btnExit).performClick();
		assertTrue(activity.isFinishing());
	}
}
