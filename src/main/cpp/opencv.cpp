// The app's native library "opencv": the pencil sketch behind com.evnonex.sketch.OpenCV.
#include <jni.h>
#include <vector>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/imgcodecs.hpp>

// ARGB pixels (row-major, stride w) in, a PNG of the pencil sketch out: grayscale, inverted,
// Gaussian-blurred and colour-dodged back onto the grayscale.
extern "C" JNIEXPORT jbyteArray JNICALL
Java_com_evnonex_sketch_OpenCV_convertSketch(JNIEnv *env, jobject, jintArray pixels, jint w, jint h)
{
	jint *argb = env->GetIntArrayElements(pixels, NULL);
	// An ARGB int lies in little-endian memory as the bytes B, G, R, A.
	cv::Mat gray;
	cv::cvtColor(cv::Mat(h, w, CV_8UC4, argb), gray, cv::COLOR_BGRA2GRAY);
	env->ReleaseIntArrayElements(pixels, argb, JNI_ABORT);

	cv::Mat blurred, sketch;
	cv::GaussianBlur(255 - gray, blurred, cv::Size(21, 21), 0);
	cv::divide(gray, 255 - blurred, sketch, 256.0);
	sketch.setTo(255, blurred == 255);

	std::vector<uchar> png;
	cv::imencode(".png", sketch, png);
	jbyteArray out = env->NewByteArray(png.size());
	env->SetByteArrayRegion(out, 0, png.size(), (const jbyte *) png.data());
	return out;
}
