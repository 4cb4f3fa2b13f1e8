// Stand-in for the native side of the outside android-opencv library, which no registry serves:
// the natives of com.nortavel.jni.opencvJNI on Debian's OpenCV. A Mat is a cv::Mat, a PtrMat a
// cv::Ptr<cv::Mat>, and image_pool keeps PtrMats by index.
#include <jni.h>
#include <map>
#include <opencv2/core.hpp>

typedef std::map<int, cv::Ptr<cv::Mat> > image_pool;

#define FN(name) Java_com_nortavel_jni_opencvJNI_##name

extern "C" {

JNIEXPORT jlong JNICALL FN(new_1Mat)(JNIEnv *, jclass)
{
	return (jlong) new cv::Mat();
}

JNIEXPORT void JNICALL FN(delete_1Mat)(JNIEnv *, jclass, jlong ptr)
{
	delete (cv::Mat *) ptr;
}

JNIEXPORT jint JNICALL FN(Mat_1rows_1get)(JNIEnv *, jclass, jlong ptr, jobject)
{
	return ((cv::Mat *) ptr)->rows;
}

JNIEXPORT jint JNICALL FN(Mat_1cols_1get)(JNIEnv *, jclass, jlong ptr, jobject)
{
	return ((cv::Mat *) ptr)->cols;
}

JNIEXPORT void JNICALL FN(delete_1PtrMat)(JNIEnv *, jclass, jlong ptr)
{
	delete (cv::Ptr<cv::Mat> *) ptr;
}

JNIEXPORT jlong JNICALL FN(new_1image_1pool)(JNIEnv *, jclass)
{
	return (jlong) new image_pool();
}

JNIEXPORT void JNICALL FN(delete_1image_1pool)(JNIEnv *, jclass, jlong ptr)
{
	delete (image_pool *) ptr;
}

// A new PtrMat that shares the image kept under t; empty for an index never added.
JNIEXPORT jlong JNICALL FN(image_1pool_1getImage)(JNIEnv *, jclass, jlong ptr, jobject, jint t)
{
	image_pool &pool = *(image_pool *) ptr;
	image_pool::const_iterator it = pool.find(t);
	return (jlong) new cv::Ptr<cv::Mat>(it == pool.end() ? cv::Ptr<cv::Mat>() : it->second);
}

JNIEXPORT void JNICALL FN(image_1pool_1addImage)(JNIEnv *, jclass, jlong ptr, jobject, jint t,
		jlong np, jobject)
{
	(*(image_pool *) ptr)[t] = np ? *(cv::Ptr<cv::Mat> *) np : cv::Ptr<cv::Mat>();
}

}
