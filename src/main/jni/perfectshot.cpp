// The native image core: Processor makes the levelled and rectified previews of a picture and
// applies the chosen one's warp to the full picture. JNI glue for ch.ethz.bachelorthesis.jni.perfectshotJNI.
#include <jni.h>
#include <cmath>
#include <fstream>
#include <sstream>
#include <string>
#include <opencv2/core.hpp>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/imgproc.hpp>

// Warping codes, as in MainActivity. Preview i is made with code i.
enum { WARPING_CODE_NO = 0, WARPING_CODE_BOTH = 1, WARPING_CODE_PITCH = 2, WARPING_CODE_ROLL = 3 };
static const int N_PREVIEWS = 4;

class Processor
{
public:
	Processor() : pitch(0), r(0), nPreviews(0)
	{
	}

	int processPreview(float pitch, float roll, int orientationCode, const std::string &originalName,
			const std::string &previewName, int width, int height, const double *intrinsics, int mode)
	{
		cv::Mat original = read(originalName, width, height);
		if (original.empty()) return 0;

		this->pitch = pitch;
		// Normal mode levels the camera (roll -pi/2 is looking level), document mode looks
		// straight down onto the page (roll 0).
		r = mode == 0 ? roll + (float) CV_PI / 2 : roll;
		for (int i = 0; i < 5; i++) this->intrinsics[i] = intrinsics[i];

		// Each line: index, pitch and roll removed, warping code, orientation of the result.
		std::ofstream angles((previewName + "angles.txt").c_str());
		angles << "0:0:0:" << WARPING_CODE_NO << ":" << orientationCode << "\n";
		angles << "1:" << pitch << ":" << r << ":" << WARPING_CODE_BOTH << ":1\n";
		angles << "2:" << pitch << ":0:" << WARPING_CODE_PITCH << ":1\n";
		angles << "3:0:" << r << ":" << WARPING_CODE_ROLL << ":" << orientationCode << "\n";

		for (int i = 0; i < N_PREVIEWS; i++)
		{
			std::ostringstream name;
			name << previewName << i << ".jpg";
			cv::imwrite(name.str(), warp(original, i));
		}
		nPreviews = N_PREVIEWS;
		return nPreviews;
	}

	char processMainImage(const std::string &filenameSrc, int idx, int width, int height)
	{
		if (idx < 1 || idx >= nPreviews) return WARPING_CODE_NO;
		cv::Mat original = read(filenameSrc + ".jpg", width, height);
		if (original.empty()) return WARPING_CODE_NO;
		cv::imwrite(filenameSrc + "-perfectShot.jpg", warp(original, idx));
		return (char) idx;
	}

private:
	float pitch, r;
	double intrinsics[5];
	int nPreviews;

	// The picture's pixels as stored, at width x height.
	static cv::Mat read(const std::string &name, int width, int height)
	{
		cv::Mat image = cv::imread(name, cv::IMREAD_COLOR | cv::IMREAD_IGNORE_ORIENTATION);
		if (!image.empty() && (image.cols != width || image.rows != height))
			cv::resize(image, image, cv::Size(width, height), 0, 0, cv::INTER_AREA);
		return image;
	}

	// Intrinsics for an image of size w x h; focal lengths and skew scale with W, the width of
	// the picture that is warped.
	cv::Matx33d K(double W, double w, double h) const
	{
		return cv::Matx33d(intrinsics[0] * W, intrinsics[2] * W, intrinsics[3] * w,
				0, intrinsics[1] * W, intrinsics[4] * h,
				0, 0, 1);
	}

	// Turns the content counterclockwise by p (image y points down).
	static cv::Matx33d Rz(double p)
	{
		return cv::Matx33d(cos(p), sin(p), 0, -sin(p), cos(p), 0, 0, 0, 1);
	}

	static cv::Matx33d Rx(double t)
	{
		return cv::Matx33d(1, 0, 0, 0, cos(t), -sin(t), 0, sin(t), cos(t));
	}

	cv::Mat warp(const cv::Mat &src, int code) const
	{
		if (code == WARPING_CODE_NO) return src;

		cv::Matx33d R;
		switch (code)
		{
		case WARPING_CODE_BOTH:
			R = Rx(-r) * Rz(pitch);
			break;
		case WARPING_CODE_PITCH:
			R = Rz(pitch);
			break;
		default:
			R = Rz(pitch).t() * Rx(-r) * Rz(pitch);
		}

		// A turn nearer to upright than to level swaps width and height; the tilt alone keeps them.
		cv::Size size = src.size();
		if (code != WARPING_CODE_ROLL && std::fabs(sin(pitch)) > std::fabs(cos(pitch)))
			size = cv::Size(src.rows, src.cols);

		double W = src.cols;
		cv::Matx33d H = K(W, size.width, size.height) * R * K(W, src.cols, src.rows).inv();
		cv::Mat dst;
		cv::warpPerspective(src, dst, cv::Mat(H), size);
		return dst;
	}
};

static std::string str(JNIEnv *env, jstring s)
{
	const char *chars = env->GetStringUTFChars(s, 0);
	std::string result(chars);
	env->ReleaseStringUTFChars(s, chars);
	return result;
}

#define FN(name) Java_ch_ethz_bachelorthesis_jni_perfectshotJNI_##name

extern "C" {

JNIEXPORT jlong JNICALL FN(new_1Processor)(JNIEnv *, jclass)
{
	return (jlong) new Processor();
}

JNIEXPORT void JNICALL FN(delete_1Processor)(JNIEnv *, jclass, jlong ptr)
{
	delete (Processor *) ptr;
}

JNIEXPORT jint JNICALL FN(Processor_1processPreview)(JNIEnv *env, jclass, jlong ptr, jobject,
		jfloat pitch, jfloat roll, jint orientationCode, jstring originalName, jstring previewName,
		jint width, jint height, jdoubleArray intrinsics, jint mode)
{
	double k[5];
	env->GetDoubleArrayRegion(intrinsics, 0, 5, k);
	return ((Processor *) ptr)->processPreview(pitch, roll, orientationCode, str(env, originalName),
			str(env, previewName), width, height, k, mode);
}

JNIEXPORT jchar JNICALL FN(Processor_1processMainImage)(JNIEnv *env, jclass, jlong ptr, jobject,
		jstring filenameSrc, jint idx, jint width, jint height)
{
	return ((Processor *) ptr)->processMainImage(str(env, filenameSrc), idx, width, height);
}

}
