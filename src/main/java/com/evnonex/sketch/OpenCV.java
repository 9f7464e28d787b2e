/*
 * Loads the native "opencv" library on first use of the class and declares three native image
 * methods.
 */
package com.evnonex.sketch;

public class OpenCV
{
     static 
     {
        System.loadLibrary("opencv");
     }
     
     public native boolean setSourceImage(int[] pixels, int w, int h);
     
     public native byte[] convertSketch(int[] pixels, int w, int h);
     
     public native byte[] getSourceImage();
     
}
