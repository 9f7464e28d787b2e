/*
 * Receives an image file path in the "imagePath" extra, decodes a downscaled copy whose longer
 * side matches the screen width (capped at 550 pixels), rotates it by its EXIF orientation, and
 * shows it in a crop view. onCreate must set MaxResolution before GetImage, which reads the
 * orientation, then computes the target size in getAspectRatio, then decodes in
 * getResizedOriginalBitmap. Confirm takes the cropped region, shrinks it to screen width if it is
 * wider, saves it as a JPEG and passes that file path to ImageActivity as "cropedImagePath".
 * Cancel saves the whole decoded image the same way. ImagePath, Orientation and the screen size
 * are public static, so they are shared between these methods and readable by other classes.
 */
package com.evnonex.sketch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCropper extends Activity {

	/**
	 * Set by GetImage from the launching intent and read again by getResizedOriginalBitmap to open
	 * the file twice.
	 */
	public static String ImagePath;

	ImageButton rotate, cropok, cropcancel;

	String path;
	LinearLayout btn_below;
	CropImageView cropImageView;
	private static final int ROTATE_NINETY_DEGREES = 90;
	private Bitmap original = null;
	/**
	 * MaxResolution is the length in pixels of the longer side of the decoded image; imageWidth
	 * and imageHeight are the size derived from it by getAspectRatio.
	 */
	int MaxResolution, imageWidth, imageHeight;
	private Bitmap resized_img = null, originalbm = null,
			finalBitmap = null;
	public static int heightPixel, widthPixel;
	/**
	 * EXIF rotation in degrees: 0, 90, 180 or 270.
	 */
	public static float Orientation;
	TextView crop_img;
	Bitmap cropedBmp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_crop);
		
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		cropok = (ImageButton) findViewById(R.id.crop);
		cropcancel = (ImageButton) findViewById(R.id.cancel);
		rotate = (ImageButton) findViewById(R.id.rotate);
		btn_below = (LinearLayout) findViewById(R.id.btns);
		crop_img = (TextView) findViewById(R.id.cropimg);
		

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		heightPixel = displaymetrics.heightPixels;
		widthPixel = displaymetrics.widthPixels;
		
		

		MaxResolution = widthPixel;

		
		// Example: a 1080-pixel-wide screen gives 550, while a 480-pixel-wide screen keeps 480.
		if (MaxResolution > 550) {
			MaxResolution = 550;
		}

		// This must come after MaxResolution is set, because getAspectRatio reads it to compute
		// imageWidth and imageHeight.
		GetImage();

		cropImageView.setVisibility(View.VISIBLE);
		cropImageView.setImageBitmap(originalbm);
		cropImageView.setGuidelines(2);
		
		
		rotate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
			}
		});

		cropok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				cropedBmp = cropImageView.getCroppedImage();
				
		        int imgWidth = cropedBmp.getWidth();
		        int imgHeight = cropedBmp.getHeight();
		        
		        // Example: a 1200x800 crop on a 1080-wide screen gives ratio 0.9 and becomes
		        // 1080x720. Math.max keeps a very flat crop from reaching height 0, which
		        // createScaledBitmap would reject.
		        if (imgWidth > widthPixel) {
					  double ratio = ((double)widthPixel / (double) imgWidth);
				 
					 imgWidth = widthPixel;
					 imgHeight = Math.max(1, (int) (imgHeight*ratio));
					 cropedBmp = Bitmap.createScaledBitmap(cropedBmp, imgWidth, imgHeight, true);
				}
				 
				// All three fields now point at the crop, so onDestroy recycles it.
				originalbm = cropedBmp;
				finalBitmap = originalbm;

				// The path is null if the save failed; it is passed on as is.
				String imagePath = saveBitmapToSdcard(100, finalBitmap);
				Intent i = new Intent(ImageCropper.this,ImageActivity.class);
				i.putExtra("cropedImagePath",imagePath);
				startActivity(i);
				// Finishing means Back from ImageActivity does not return to this screen.
				finish();

			}
		});

		cropcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Cancel saves the uncropped decoded image, so ImageActivity still receives a
				// file.
				cropedBmp = originalbm;
				finalBitmap = cropedBmp;
				
				String imagePath = saveBitmapToSdcard(100, finalBitmap);
				Intent i = new Intent(ImageCropper.this,ImageActivity.class);
				i.putExtra("cropedImagePath",imagePath);
				startActivity(i);
				finish();

			}
		});

	}
	
	/**
	 * Loads the source image into originalbm. A null bitmap, an OutOfMemoryError or any other
	 * exception shows a toast and finishes the activity. A missing "imagePath" extra does nothing,
	 * and originalbm stays null.
	 */
	public void GetImage() {
		try {

			ImagePath = getIntent().getStringExtra("imagePath");

			if (ImagePath != null) {

				// The orientation must be known before decoding, because getResizedOriginalBitmap
				// applies it through its matrix.
				Orientation = getImageOrientation(ImagePath);
				getAspectRatio(ImagePath);

				originalbm = getResizedOriginalBitmap();

				if (originalbm == null) {
					
					Toast.makeText(getApplicationContext(),"unsupported image file", Toast.LENGTH_SHORT).show();
					finish();
				}

			}

		} catch (OutOfMemoryError e) {
			
			Toast.makeText(getApplicationContext(),"Insufficient memory, please free some memory space", Toast.LENGTH_SHORT).show();
			finish();
		} catch (Exception e) {
			
			Toast.makeText(getApplicationContext(),"unsupported image file", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees. A missing tag defaults to
	 * ORIENTATION_NORMAL. Any other value, or an IOException while reading, gives 0.
	 */
	private float getImageOrientation(String imagePath) {
		float rotation = 0;
		try {

			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotation = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotation = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotation = 270;

			}

		} catch (IOException e) {
				e.printStackTrace();
		}
		return rotation;
	}

	/**
	 * Reads only the image bounds, so no pixel memory is allocated. It fits the longer side to
	 * MaxResolution and keeps the ratio. Example: 4000x3000 with MaxResolution 550 gives factor
	 * 1.333 and 550x412, since 412.5 is truncated. A 3000x4000 image gives 412x550. A square image
	 * takes the else branch and gives 550x550.
	 */
	private void getAspectRatio(String selectedImagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(selectedImagePath, options);

		float origWidth = options.outWidth;
		float origHeight = options.outHeight;

		float bmpFactor = (origWidth / origHeight);

		float newWidth, newHeight;

		if (bmpFactor > 1) {
			newWidth = MaxResolution;
			newHeight = newWidth / bmpFactor;
		} else {
			newHeight = MaxResolution;
			newWidth = newHeight * bmpFactor;
		}

		imageWidth = (int) newWidth;
		imageHeight = (int) newHeight;

		

	}
	
	/**
	 * Decodes at a power-of-two sample size, then scales to exactly imageWidth x imageHeight and
	 * rotates in one createBitmap call. Null is returned only when the file can't be opened or closed.
	 */
	private Bitmap getResizedOriginalBitmap() { 
		try {
     		
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
           
            FileInputStream in = new FileInputStream(ImagePath);
            BitmapFactory.decodeStream(in,null,o); 
            in.close();
                       
            int width_tmp = o.outWidth; 
            int height_tmp = o.outHeight;
            int scale = 1;
                
            int width = imageWidth;
            int height = imageHeight;
        	
            // halve the sample size target until it is close to the wanted width
            while(true){
                // Example: a 4000-wide source and a 550 target go 2000 (scale 2), then 1000 (scale
                // 4), then stop because 500 is not above 550. The image is decoded about 1000 wide
                // and shrunk below.
                if(width_tmp/2 > width){
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                   
                } else { 
                    break; 
                } 
            } 
			                
            // Because imageWidth and imageHeight keep the source ratio, the two factors come out
            // almost equal, so the image is not visibly stretched.
            float scaleWidth = ((float) width) / width_tmp;
            float scaleHeight = ((float) height) / height_tmp;
                        
          	// A second stream is needed because the bounds pass consumed the first one.
          	o.inJustDecodeBounds = false;
    		o.inDither = false;
    		o.inSampleSize = scale;
    		o.inScaled = false;
    		// ARGB_8888 uses 4 bytes per pixel, so a 1000x750 decode takes 3,000,000 bytes.
    		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            
    		in = new FileInputStream(ImagePath);
    		Bitmap bit = BitmapFactory.decodeStream(in,null,o);
    		in.close();
    		
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			
			// Rotation follows scaling, so at 90 or 270 degrees the result has imageWidth and
			// imageHeight swapped.
			matrix.postRotate(Orientation);
	
			// Passing true filters pixels while scaling, which gives smoother output.
			original = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(),  matrix, true);
			

			return original;

		} catch (IOException e) {

		}

		return null;
	}

	/**
	 * Every call writes the same cropedImage.jpg, so each save replaces the last one. A failed
	 * write returns null rather than the path.
	 */
	private String saveBitmapToSdcard(int quality, Bitmap myImage) {
		String tempimagepath = null;
		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString()
				+ "/pencilsketch/temp/";

		File directory = new File(extStorageDirectory);

		// Creates any missing parent folders. The result is not checked, so a failure shows up
		// later as FileNotFoundException and returns null.
		directory.mkdirs();

		try {

			tempimagepath = extStorageDirectory + "cropedImage" + ".jpg";

			File myfile = new File(tempimagepath);
			FileOutputStream fileOutputStream = new FileOutputStream(myfile);

			BufferedOutputStream bos = new BufferedOutputStream(
					fileOutputStream);
			try {
				// Both callers pass quality 100. If myImage is null, the NullPointerException is
				// swallowed, an empty file is closed, and its path is still returned.
				myImage.compress(Bitmap.CompressFormat.JPEG, quality, bos);
				bos.flush();
			} catch (NullPointerException e) {
			
			} finally {
				bos.close();
			}

			// Adds the file to the media index. The completion callback does nothing.
			MediaScannerConnection.scanFile(this,
					new String[] { myfile.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							
						}
					});

		} catch (FileNotFoundException e1) {
			tempimagepath = null;
		} catch (IOException e) {
			tempimagepath = null;
		}
		return tempimagepath;
	}

	/**
	 * The height parameter comes before the width. Example: a 200x100 bitmap with newHeight 50 and
	 * newWidth 100 gives scale factors 0.5 and 0.5. Filtering is off.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);

		return resizedBitmap;
	}
	
	/**
	 * After Confirm or Cancel, all three fields may hold the same bitmap. The isRecycled checks
	 * stop a second recycle of that shared object.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		/** Activity being destroyed, so recycle the bitmaps **/

	
		if(finalBitmap!=null &&!finalBitmap.isRecycled()){
			
			finalBitmap.recycle();
			finalBitmap = null;
			System.gc();
		}
		
		if(originalbm!=null &&!originalbm.isRecycled()){
			
			originalbm.recycle();
			originalbm = null;
			System.gc();
		}
		
		if(cropedBmp!=null &&!cropedBmp.isRecycled()){
			
			cropedBmp.recycle();
			cropedBmp = null;
			System.gc();
		}
		
	}

	
}
