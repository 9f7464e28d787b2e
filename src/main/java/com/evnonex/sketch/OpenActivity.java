/*
 * Start screen that hides the title bar, goes full screen and pushes its buttons down by a fifth
 * of the screen height. When any network is connected it loads a promotional page into a WebView.
 * It also loads an interstitial ad and shows it as soon as it arrives. The gallery and camera
 * buttons start other activities for a result. onActivityResult turns the result into a file path
 * and opens ImageCropper with it as "imagePath". The camera output URI is kept in outputFileUri
 * and saved in the instance state, because the system may recreate this activity while the camera
 * is in front.
 */
package com.evnonex.sketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Locale;

public class OpenActivity extends Activity implements View.OnClickListener {
	Button more, free, gallery_but;
	Button camera_but, myBtn;
	WebView webView;
	/**
	 * Page loaded into the WebView only when a network is connected.
	 */
	String URL1 = "https://www.promo.example/BadgeAd/Android/startad.php?id=com.evnonex.sketch";

	/**
	 * Set just before the camera is launched and read back when its result arrives.
	 */
	Uri outputFileUri = null;
	Uri selectedImageUri;
	private int width;
	private InterstitialAd interstitial;
	String  picturePath = null;

	public static boolean isSketchEffect = false;
	/**
	 * Request codes that tell the gallery result apart from the camera result.
	 */
	private int RESULT_LOAD_IMAGE = 20;
	private int CAMERA_PIC_REQUEST = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored first, so a camera result that arrives after recreation still finds its target
		// file.
		if (savedInstanceState != null) {
			outputFileUri = savedInstanceState.getParcelable("outputFileUri");
		}
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main_activity);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		int height = display.getHeight();
		// Example: a 1920-pixel-tall screen gives 384 pixels of top padding.
		int topmargin = height / 5;
		
		more = (Button) findViewById(R.id.btnMore);
		free = (Button) findViewById(R.id.btnFree);
		camera_but = (Button) findViewById(R.id.camera);
		gallery_but = (Button) findViewById(R.id.gallery);
		more.setOnClickListener(this);
		free.setOnClickListener(this);
		camera_but.setOnClickListener(this);
		gallery_but.setOnClickListener(this);

		LinearLayout startlayout = (LinearLayout) findViewById(R.id.startbuttonlayout);
		startlayout.setPadding(0, topmargin, 0, 0);

		
		webView = (WebView) findViewById(R.id.webView);
		try {
			if (isConnectedToInternet()) {
				ViewGroup.LayoutParams params = webView.getLayoutParams();
				// Example: a 1080-wide screen gives a WebView height of 712, since 71280 / 100 is
				// truncated.
				params.height = (width * 66) / 100;
				webView.setLayoutParams(params);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.loadUrl(URL1);
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.setVisibility(View.VISIBLE);

			} else {
				webView.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}

		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitial.loadAd(adRequest1);

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Checking a repeat count of 0 means holding Back opens the dialog only once. That press
        // is consumed, so the activity stays until a dialog button is chosen.
        if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
        	launchAlertDialog();
        	return true;
                  }
        return super.onKeyDown(keyCode, event);
        
    }
	/**
	 * Inflates the custom exit dialog and sends both of its buttons to this activity's onClick.
	 * Exit then finishes the activity, and Ok opens a store search and finishes.
	 */
	private void launchAlertDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.customdialog,
				(ViewGroup) findViewById(R.id.mainLayout));
		Button btnExit = (Button) view.findViewById(R.id.btnExit);
		Button btnOk = (Button) view.findViewById(R.id.btnOk);
		btnExit.setBackgroundColor(Color.CYAN);
		btnOk.setBackgroundColor(Color.GREEN);
		btnExit.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		alert.setView(view);
		alert.show();

	}


	/**
	 * A single handler serves the main buttons and the dialog buttons, chosen by view id.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnExit:
			finish();
			break;
		case R.id.btnOk:
			// finish() runs even when offline, where actionView only shows a toast.
			String url = "market://search?q=pub:Example Studio";
			actionView(url);
			finish();
			break;
		
		case R.id.gallery:
		{
			isSketchEffect = true;
			int currentApiVersion = Build.VERSION.SDK_INT;

			Intent intent_ga = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent_ga.setType("image/*");
			// On Honeycomb and later, the picker is asked to offer only images already on the
			// device.
			if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB) {
				intent_ga.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			}
			startActivityForResult(intent_ga, RESULT_LOAD_IMAGE);
			break;
		}
		case R.id.camera:
		{
			isSketchEffect = true;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// Each capture gets a new file in the external storage root, named by the current time
			// in milliseconds.
			File file = new File(Environment.getExternalStorageDirectory(),
					System.currentTimeMillis() + ".jpg");
			outputFileUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(intent, CAMERA_PIC_REQUEST);
			break;
		}
		case R.id.btnMore:
			String url1 = "market://search?q=pub:Sample+Developer";
			actionView(url1);
			break;
		case R.id.btnFree:
			String url2 = "market://search?q=pub:Example Studio";
			actionView(url2);
			break;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("outputFileUri", outputFileUri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Nothing is handled unless the result is RESULT_OK. The camera check sits inside this
		// block, so its switch only ever sees RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {

		
			if (requestCode == RESULT_LOAD_IMAGE) {

				 selectedImageUri = data.getData();
					try {
						if (selectedImageUri == null) {
							Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
						} else {
							// getPath can throw when the URI has no data row. The catch below
							// turns that into a toast.
							picturePath = getPath(selectedImageUri);

						

							if (picturePath != null) {
								
								
								// The extension check ignores case, so a path ending in ".JPG"
								// is accepted too.
								String lowerPath = picturePath.toLowerCase(Locale.ROOT);
								// Only these five extensions open the cropper. Any other path
								// shows a toast.
								if (lowerPath.endsWith(".jpeg")||lowerPath.endsWith(".jpg")||lowerPath.endsWith(".png")||lowerPath.endsWith(".bmp")||lowerPath.endsWith(".gif")) {
									Intent ImageIntent = new Intent(
											OpenActivity.this, ImageCropper.class);
									ImageIntent.putExtra("imagePath", picturePath);
									startActivity(ImageIntent);
								} else {
									Toast.makeText(getApplicationContext(), "Image format not supported", 500).show();
								}

							}
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
					}
			
		}
		if (requestCode == CAMERA_PIC_REQUEST) {
			switch (resultCode) {
			   
			    case Activity.RESULT_OK:
			    	if (outputFileUri!=null) {
						// The path comes from the saved URI, because the camera writes to the file
						// given in EXTRA_OUTPUT.
						picturePath = outputFileUri.getPath();
					Intent ImageIntent = new Intent(
								OpenActivity.this, ImageCropper.class);
						ImageIntent.putExtra("imagePath", picturePath);
						startActivity(ImageIntent);
					}

				break;
			
			}
		}
	}
	}
	

	/**
	 * Looks up the MediaStore DATA column for the URI and returns the first row's value.
	 * managedQuery ties the cursor to this activity's lifecycle. An empty result makes getString
	 * throw.
	 */
	public String getPath(Uri uri) {

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Opens the URL only when a network is connected. Exceptions, such as no app handling the URI,
	 * are swallowed.
	 */
	private void actionView(String url) {
		if (isConnectedToInternet()) {
			try {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setData(Uri.parse(url));
				startActivity(viewIntent);
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Returns true as soon as any listed network reports CONNECTED. A missing service, a null list
	 * or any exception gives false.
	 */
	private boolean isConnectedToInternet() {
		try {
			ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn != null) {
				NetworkInfo[] info = conn.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {

							return true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

}
