/*
 * Loads the image whose path arrives in the launching intent, turns it in the background into a
 * pencil sketch or an oil-paint picture, and shows the result in a touch image view. onCreate
 * wires ads and buttons and calls initFunction, which decodes the file, works out share
 * dimensions, decodes a scaled copy and starts EffectTask through toPencilSketch. The task chooses
 * the effect from OpenActivity.isSketchEffect and stores the result in both bitmap and
 * saveShareBitmap. The share button writes saveShareBitmap to a JPEG and hands it to Photoshare.
 * The settings screen returns under request code 3, and the effect is rebuilt when
 * SettingsActivity.effectLevel differs from currentLevel.
 */
package com.evnonex.sketch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.talrinia.android.ImageViewTouch;
import com.talrinia.android.ImageViewTouchAndDraw;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.photo.sharekit.Photoshare;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ImageActivity extends Activity implements  View.OnTouchListener{


	ImageViewTouch mImageView;
	ImageButton btnzoom;
	private InterstitialAd interstitial;
	AdRequest adRequest;
	

	/**
	 * Static, so the display size taken in onCreate is visible to other code without an instance;
	 * each onCreate overwrites it.
	 */
	public static int width;
	public static  int height;
	Context myContext ;
	
	// Util variables
		int imageViewWidth = 0, imageViewHeight = 0;
		int maxResolution = 0;		
		float origWidth = 0, origHeight = 0;
		
		private OpenCV myOpencv;
		private String imagePath = null;
		Bitmap original = null;
		Bitmap grayscale = null;
	    Bitmap bitmap=null;
	    private Bitmap saveShareBitmap=null;
	    Bitmap resized = null;
		 String tempimagepath= null;
		 /**
		  * Static and compared with SettingsActivity.effectLevel in onActivityResult to decide
		  * whether the effect must be rebuilt.
		  */
		 public static int currentLevel=2;
		 String DefaultFolderName="pencilsketch";
		 Bitmap myBitmap=null;
		 MediaScannerConnection MediaScannerConnection;
		 int shareWidth=0,shareHeight=0;
		 float rotation = 0;

		 int currentapiVersion ;
		 static String  extStorageDirectory;
		 
		 
	    
	    
	    public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			Display display = getWindowManager().getDefaultDisplay();
			height=display.getHeight();
			width=display.getWidth();
			setContentView(R.layout.imageview);
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
			currentapiVersion = android.os.Build.VERSION.SDK_INT;
			adRequest = new AdRequest.Builder()
			 .build();
			myOpencv=new OpenCV();	
			ImageButton btnshare = (ImageButton)findViewById(R.id.btnshare);
			ImageButton btnsettings=(ImageButton)findViewById(R.id.btnsettings);
			mImageView = (ImageViewTouchAndDraw) findViewById(R.id.image);
			myContext=getBaseContext();
			 // Width minus a 20 pixel margin, capped at 500; for example, a 1080-wide display
			 // gives 1060, which becomes 500.
			 maxResolution = width-20;
			if(maxResolution>500){
				maxResolution=500;
			}		
			
			mImageView.setOnTouchListener(this);
			// Any exception during setup, such as a null bitmap when the path cannot be decoded,
			// shows a toast and closes the activity; the return also skips wiring the two buttons.
			try{
				initFunction();
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
				finish();
				return ;
			}
			
			
			// Share button: shows an interstitial ad and opens the share screen
			btnshare.setOnClickListener(new View.OnClickListener() {			
					
			  public void onClick(View v) {				  
					   // The ad loads asynchronously and appears from onAdLoaded, while
					   // shareimage_sharekit runs at once without waiting for it.
					   interstitial.loadAd(adRequest);
						interstitial.setAdListener(new AdListener() {
							public void onAdLoaded() {
								if (interstitial.isLoaded()) {
									interstitial.show();
								}
							}
						});
					    shareimage_sharekit();		
					   
			  }	
		  });
			
			// Settings button: opens the effect level settings
			btnsettings.setOnClickListener(new View.OnClickListener() {			
					
					  @Override
					  public void onClick(View v) {
						  Intent myIntent = new Intent(v.getContext(), SettingsActivity.class);
						   // Request code 3 is the only case onActivityResult handles.
						   startActivityForResult(myIntent,3);								  	     
						 
						   
					  }
				  });
		  	
			
		}
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        switch (requestCode) {
	        	
	        case 3:	 
	        	// Runs whatever the resultCode is, so backing out of settings still rebuilds the
	        	// image if the level changed.
	        	if(currentLevel!=SettingsActivity.effectLevel)
	      		{
	      			currentLevel=SettingsActivity.effectLevel;
	      			toPencilSketch(original);	
	      			
	      		}
	          break;
	          
	        }
	    } 
	    // Function for get the image view and share...
	    private void shareimage_sharekit() {
	    	Uri share_imageuri = null;  
	    	// This local path shadows the field of the same name, which saveImageForShare also
	    	// sets.
	    	String tempimagepath= saveImageForShare(DefaultFolderName,100,saveShareBitmap);  
	    	 File f = new File(tempimagepath);
		    // If the file was not written, a toast says so and the share screen is not opened.
		    if (f.exists()) {
			  share_imageuri = Uri.fromFile(f);
		    } else {
			  Toast.makeText(getApplicationContext(), "Unable to save the image for sharing", Toast.LENGTH_SHORT).show();
			  return;
		    }				   
		    Intent intent = new Intent(this, Photoshare.class);
		    intent.setData(share_imageuri);
		    intent.putExtra("foldername", DefaultFolderName);
		    intent.putExtra("fullScreenAdId", "ca-app-pub-0000000000000000/0000000002");
		    intent.putExtra("bannerid", "ca-app-pub-0000000000000000/0000000003");
		    startActivity(intent);
		    System.gc();
		}
	    
	    
	    
	    
	    // This function is used to save the bimap into sdcard...
		private String saveImageForShare(String foldername, int quality, Bitmap myImage) {	
			
			// Files go to a folder named after foldername at the root of external storage; mkdirs
			// is a no-op when the folder already exists.
			String extStorageDirectory = Environment.getExternalStorageDirectory()
	                 + File.separator+foldername + File.separator;
			
			new File(extStorageDirectory).mkdirs();
			
			try {
				// A random UUID name gives every share its own file, so earlier shared images are
				// not overwritten.
				String fileName = UUID.randomUUID().toString();	
				tempimagepath =extStorageDirectory+ fileName + ".jpg";
				File myfile = new File(tempimagepath);

				if (!myfile.exists()) {
					try {
						myfile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					myfile.delete();
					try {
						myfile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Opening the stream recreates the file, so the delete-and-create step above only
				// makes sure an empty file exists first.
				FileOutputStream out = new FileOutputStream(myfile);
				BufferedOutputStream bos = new BufferedOutputStream(out);

				try {
					myImage.compress(Bitmap.CompressFormat.JPEG,
							quality, bos);
					bos.flush();
				} catch (NullPointerException e) {

				} finally {
					bos.close();
				}
				// The media scan registers the new JPEG so gallery apps can list it; the
				// completion callback does nothing.
				android.media.MediaScannerConnection.scanFile(
						this,
						new String[] { myfile.toString() },
						null,
						new android.media.MediaScannerConnection.OnScanCompletedListener() {

							@Override
							public void onScanCompleted(
									String path, Uri uri) {							
							}
						});
			} catch (FileNotFoundException e1) {

			} catch (IOException e) {

			}

			return tempimagepath;
		}
		// Converts the original image with the selected effect in the background
		public void toPencilSketch(Bitmap bitmap){	
			// The dialog is stored in the field that EffectTask.onPostExecute dismisses, so it
			// must be set before the task starts; the task works from the field original, not from
			// this argument.
			dialog = ProgressDialog.show(this, "", "Generating image please wait few seconds ...", true);
		    EffectTask task=new EffectTask();
		    task.execute("");		   
		}
		// This function is used to convert bitmap into pencil sketch 
		public Bitmap toPencil(Bitmap bitmap){	
						
			int w=bitmap.getWidth();
			int h=bitmap.getHeight();
			int[]pix=new int[w*h];
			// Pixels are read row by row with a stride of w into an array of w*h ints.
			bitmap.getPixels(pix,0,w,0,0,w,h);
			// The returned bytes go to BitmapFactory.decodeByteArray, so convertSketch must return
			// an encoded image, not raw pixels.
			byte[] sketch=myOpencv.convertSketch(pix,w,h);
			bitmap = BitmapFactory.decodeByteArray(sketch, 0, sketch.length);		
			// Each level adds one multiply pass, so level 3 darkens most; any other level leaves
			// the sketch as converted.
			if(SettingsActivity.effectLevel==1){
			   bitmap =multiplyDodge(bitmap);
			}else if(SettingsActivity.effectLevel==2){
			   bitmap =multiplyDodge(bitmap);
			   bitmap =multiplyDodge(bitmap);			   
			}else if(SettingsActivity.effectLevel==3){
			   bitmap =multiplyDodge(bitmap);
			   bitmap =multiplyDodge(bitmap);
			   bitmap =multiplyDodge(bitmap);			   
			}
			saveShareBitmap=bitmap;
			return bitmap;
		}
		
		
		public Bitmap toOilPaint(Bitmap bitmap){	
			 int w=bitmap.getWidth();
		     int h=bitmap.getHeight();
		     int[] pix=new int[w*h];
		     bitmap.getPixels(pix,0,w,0,0,w,h);
		     OilFilter filter=new OilFilter();
		     int[] oilpixels=filter.filterPixels(w,h,pix);
		     Bitmap b=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
		     b.setPixels(oilpixels,0,w,0,0,w,h);
		     // As with the sketch, this is the bitmap the share button saves.
		     saveShareBitmap=b;
		     return b;
		}
		
		// Multiplies the image with itself to strengthen the sketch lines
		public Bitmap multiplyDodge(Bitmap base) {
	        // A mutable ARGB_8888 copy is needed so a Canvas can draw into it; the input is
	        // recycled, so callers must use only the returned bitmap.
	        Bitmap newbtmap = base.copy(Bitmap.Config.ARGB_8888,true);
	        if(base!=null)
	            base.recycle();
	        Paint p = new Paint();
	        // MULTIPLY with a shader of the same bitmap squares each normalized channel: 0.5
	        // becomes 0.25 after one pass, 0.0625 after two and about 0.004 after three, while
	        // white stays white and black stays black.
	        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
	        p.setShader(new BitmapShader(newbtmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	        final Canvas c = new Canvas();
	        c.setBitmap(newbtmap);
	        c.drawBitmap(newbtmap, 0, 0, null);
	        // The rectangle covers the whole bitmap, so every pixel is multiplied by itself
	        // exactly once per call.
	        c.drawRect(0, 0, newbtmap.getWidth(), newbtmap.getHeight(), p);
	        return newbtmap;
	    }
		  
		// This function is used to save the bitmap into sdcard
		private String saveImage(int quality, Bitmap myImage) {
			
			String extStorageDirectory = Environment.getExternalStorageDirectory()
                    + File.separator+DefaultFolderName + File.separator;
		
		new File(extStorageDirectory).mkdirs();
		
			try {			
				// A fixed name, so each call overwrites the previous temp.jpg.
				tempimagepath =extStorageDirectory+ "temp.jpg";
				File myfile = new File(tempimagepath);	
				FileOutputStream out = new FileOutputStream(myfile);
				BufferedOutputStream bos = new BufferedOutputStream(out);
				try {
					myImage.compress(Bitmap.CompressFormat.JPEG,
							quality, bos);
					bos.flush();
				} catch (NullPointerException e) {

				}
				bos.close();
				android.media.MediaScannerConnection.scanFile(
						this,
						new String[] { myfile.toString() },
						null,
						new android.media.MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(
									String path, Uri uri) {							
							}
						});
			} catch (FileNotFoundException e1) {

			} catch (IOException e) {

			}	
			return tempimagepath;
		}
		// This function is used to initialize the values
		public void initFunction() {

			// The image path comes from the launching intent extra; if it is missing or
			// unreadable, decodeFile returns null and the next line throws, which onCreate
			// catches.
			imagePath =getIntent().getStringExtra("cropedImagePath");		
			original = BitmapFactory.decodeFile(imagePath);
			imageViewWidth = original.getWidth();
			imageViewHeight = original.getHeight();
			 // shareWidth and shareHeight are copied from origWidth and origHeight, which this
			 // code leaves at their initial values.
			 getShareDimensions();
			// Must follow getShareDimensions, since the scaled size is taken from shareWidth and
			// shareHeight.
			myBitmap=getRealBitmap();
			rotation=0f;			
			toPencilSketch(original);	
	 }
		
		
		public void deleteDir(String tempFolderPath)
		{
			final File tempPath =new File(tempFolderPath);
			if(tempPath.exists())
			{
		        // Only direct children are deleted one by one; list returns null when the path is
		        // not a directory.
		        String[] children = tempPath.list();
		        //for each file or folder in the list
		        for (int i = 0; i < children.length; i++)
		        {
		        	
		        	final File file = new File(tempPath,children[i]);	
		        	file.delete();
		        	 // Above API 18, each deleted file gets its own scan request and scanner
		        	 // broadcast so media listings drop it.
		        	 if (currentapiVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
		        		 android.media.MediaScannerConnection.scanFile(this,new String[] { file.toString() }
	  	                 , null, new MediaScannerConnection.OnScanCompletedListener() {
	  		public void onScanCompleted(String path, Uri uri) {
			  			    Log.i("ExternalStorage", "Scanned " + path + ":");
	  			Log.i("ExternalStorage", "-> uri=" + uri);
	  		}
	  	});

		        		   
		        	     Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		        	     Uri contentUri = Uri.fromFile(file);
		        	     mediaScanIntent.setData(contentUri);
		        	     this.sendBroadcast(mediaScanIntent);
		        	  }		        	
		        }		        
		       tempPath.delete();
		       // Up to API 18 a mount broadcast asks for the whole external storage to be
		       // rescanned; newer versions scan only the folder.
		       if (currentapiVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	        	   sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));	        
		        	  }else{
		        		  Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		                  Uri contentUri = Uri.fromFile(tempPath);
		                  mediaScanIntent.setData(contentUri);
		                  this.sendBroadcast(mediaScanIntent);		        		  
		        	  }
		 	}
		}
		
		// This function is used to get the scalling value of image..
		public void getShareDimensions(){
			 // Values of 500 or less on both sides are kept unchanged.
			 shareWidth=(int)origWidth;
		     shareHeight=(int)origHeight;
			int max=500;
			if(shareWidth>max || shareHeight>max){		
				float scaleFactor;
				float scaleWidth, scaleHeight;
				scaleFactor = origWidth/origHeight;
				// The longer side is set to 500 and the other is scaled to keep the aspect ratio;
				// for example, 1000 by 800 gives a factor of 1.25 and a size of 500 by 400.
				if(scaleFactor>1){
					scaleWidth = max;
					scaleHeight = scaleWidth/scaleFactor;
				} else {
					scaleHeight = max;
					scaleWidth = scaleHeight * scaleFactor;
				}
				shareWidth=(int)scaleWidth;
				shareHeight=(int)scaleHeight;
			}		
		}		
		// Decodes a scaled and rotated copy of the image
		public Bitmap getRealBitmap() {		
			try{								
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);

				int srcWidth = options.outWidth;
				int srcHeight = options.outHeight;
				int desiredWidth = shareWidth;
				int desiredHeight = shareHeight;

				int inSampleSize = 1;
				// Halves the source until one more halving would drop to or below the target
				// width; for example, 2000 wide with a target of 400 stops at 500 with
				// inSampleSize 4.
				while (srcWidth / 2 > desiredWidth) {
					srcWidth /= 2;
					srcHeight /= 2;
					inSampleSize *= 2;
				}
				// The remaining scale is applied by the matrix; in the example above the width
				// scale is 400/500 = 0.8.
				float desiredWidthScale = (float) desiredWidth / (float) srcWidth;
				float desiredHeightScale = (float) desiredHeight / (float) srcHeight;

				options.inJustDecodeBounds = false;
				options.inDither = false;
				options.inSampleSize = inSampleSize;
				options.inScaled = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				Bitmap sampledSrcBitmap = BitmapFactory.decodeFile(imagePath, options);

				Matrix matrix = new Matrix();
				// Scaling happens before rotation, so the rotation angle applies to the already
				// scaled image.
				matrix.postScale(desiredWidthScale, desiredHeightScale);
				matrix.postRotate(rotation);				
				// Any failure, including a null sampled bitmap, falls through to the catch and the
				// method returns null.
				return Bitmap.createBitmap(sampledSrcBitmap, 0, 0,
						sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), matrix, true);
			}catch(Exception e){
			}			
			return null;
		}

		
		// Function on activity destroy recycle the bitmap
		public void onDestroy() {
			super.onDestroy();
			// Each bitmap is recycled only when present and then set to null, so a repeated call
			// cannot recycle it twice.
			if (original != null) {
				original.recycle();
				original = null;
			}
			if (grayscale != null) {
				grayscale.recycle();
				grayscale = null;
			}
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			if (resized != null) {
				resized.recycle();
				resized = null;
			}
			
		}
		public void onBackPressed() {
			super.onBackPressed();	
			// Clears a temp subfolder of the app's storage folder; the check avoids deleteDir on a
			// path that is absent.
			final String dstFilePath1 = Environment.getExternalStorageDirectory()+ "/pencilsketch/temp/";
	        File tempFolder1=new File(dstFilePath1);
			if(tempFolder1.exists()){
				deleteDir(dstFilePath1);	
			  }		
	  // Shows the interstitial only when one finished loading, such as one requested by a share
	  // tap.
	  if (interstitial.isLoaded()) {
			interstitial.show();
		}
		}

		public boolean onTouch(View view, MotionEvent event) {
			// Returning true consumes every touch on the image view, so the view's own
			// onTouchEvent handling does not run.
			return true;
		}
		
		/**
		 * Created in toPencilSketch and dismissed in onPostExecute, so it spans one effect run.
		 */
		ProgressDialog dialog;	
		/**
		 * Runs the chosen effect off the UI thread and shows its result on the UI thread; the
		 * string parameter and the result are not used.
		 */
		private class EffectTask extends
		 AsyncTask<String, Void, String> {			
			
		@Override
		protected String doInBackground(String... urls) {
			String returnstatus = "Save Success  !!!";
			// The choice is read from a static flag of OpenActivity each time the task runs, so
			// the effect type is fixed per run, not per activity.
			if(OpenActivity.isSketchEffect){
				bitmap=toPencil(original);
			}else{
				bitmap=toOilPaint(original);
			}		
		 return returnstatus;
		}
		
		@Override
		protected void onPostExecute(String result) {				 
			 // Runs on the UI thread, which is needed to touch the dialog and the image view after
			 // the background work finishes.
			 dialog.dismiss();
			mImageView.setImageBitmap(bitmap);
            		
		}	
		
	}		
	 
		
}
