/*
 * A stand-in for the vendor's 360-degree renderer that com.GARTANEX.Avisonic.AVS360LIB loads
 * (System.loadLibrary("AVS360_LIB") loads "libAVS360_LIB.so"). It shows the frame it is given unwarped: the
 * picture handed over by Buffer2Texture (packed RGB/RGBA or Y, U, V planes, by the input mode set at
 * AVS360_InitialGL) is scaled onto the output picture, flipped or mirrored as set, and each run writes that
 * picture to the caller's output buffer when one is given (RGBA or RGB by the output mode). Input from a GL
 * texture has no pixels here: a run with it shows the last picture given. Built by the Maven build with gcc.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int in_w, in_h, out_w, out_h, in_mode, out_mode, flip, mirror;
static unsigned char *picture; /* in_w x in_h RGBA, the frame given */
static unsigned char *shown;   /* out_w x out_h RGBA, the frame shown */

static int clamp255(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

JNIEXPORT jint JNICALL Java_com_GARTANEX_Avisonic_AVS360LIB_AVS360_1CleanGL(JNIEnv *env, jclass c)
{
	free(picture);
	free(shown);
	picture = shown = NULL;
	return 0;
}

/* As the player calls it: input size, output (preview) size, input stream mode, output mode, lens settings. */
JNIEXPORT jboolean JNICALL Java_com_GARTANEX_Avisonic_AVS360LIB_AVS360_1InitialGL(JNIEnv *env, jclass c, jint iw, jint ih,
		jint ow, jint oh, jint inputMode, jint outputMode, jbyteArray settings)
{
	Java_com_GARTANEX_Avisonic_AVS360LIB_AVS360_1CleanGL(env, c);
	if (iw <= 0 || ih <= 0 || ow <= 0 || oh <= 0)
		return JNI_FALSE;
	in_w = iw, in_h = ih, out_w = ow, out_h = oh, in_mode = inputMode, out_mode = outputMode;
	picture = calloc((size_t) iw * ih, 4);
	shown = calloc((size_t) ow * oh, 4);
	return picture != NULL && shown != NULL;
}

JNIEXPORT void JNICALL Java_com_GARTANEX_Avisonic_AVS360LIB_AVS360_1SetInputFlip(JNIEnv *env, jclass c, jint v) { flip = v; }
JNIEXPORT void JNICALL Java_com_GARTANEX_Avisonic_AVS360LIB_AVS360_1SetInputMirror(JNIEnv *env, jclass c, jint v) { mirror = v; }
/* Fisheye or panorama input, display mode, colour inversion, the window to show: an unwarped picture needs none. */
JNIEXPORT void JNICALL Java_com_GARTANEX_Avisonic_AVS360LIB_AVS360_1SetInputMode(JNIEnv *env, jclass c, jint v) { }
JNIEXPORT void JNICALL Java_com_GARTANEX_Avisonic_AVS360LIB_AVS360_1DisplayMode(JNIEnv *env, jclass c, jint v) { }
JNIEXPORT void JNICALL Java_com_GARTANEX_Avisonic_AVS360LIB_AVS360_1InvertColor(JNIEnv *env, jclass c, jint v) { }
JNIEXPORT void JNICALL Java_com_GARTANEX_Avisonic_AVS360LIB_AVS360_1SetSingleFisheye(JNIEnv *env, jclass c, jbyteArray l, jint i) { }

static jbyte *get(JNIEnv *env, jbyteArray a, jsize need)
{
	return a != NULL && (*env)->GetArrayLength(env, a) >= need ? (*env)->GetByteArrayElements(env, a, NULL) : NULL;
}

/* Input modes 0 RGB, 1 RGBA, 2/3 YUV 4:2:0, 4/5 4:2:2, 6/7 4:4:4, planar (U in a, V in b) or semi-planar (UV in a). */
JNIEXPORT void JNICALL Java_com_GARTANEX_Avisonic_AVS360LIB_Buffer2Texture(JNIEnv *env, jclass c, jbyteArray yA, jbyteArray uA, jbyteArray vA)
{
	if (picture == NULL || in_mode < 0 || in_mode > 7)
		return;
	int n = in_w * in_h, sx = in_mode >= 6 ? 1 : 2, sy = in_mode == 2 || in_mode == 3 ? 2 : 1, cw = in_w / sx;
	int planar = in_mode % 2 == 0, chroma = cw * (in_h / sy);
	jbyte *y = get(env, yA, in_mode == 0 ? n * 3 : in_mode == 1 ? n * 4 : n);
	jbyte *u = in_mode < 2 ? NULL : get(env, uA, planar ? chroma : 2 * chroma);
	jbyte *v = in_mode < 2 || !planar ? NULL : get(env, vA, chroma);
	if (y != NULL && (in_mode < 2 || (u != NULL && (!planar || v != NULL)))) {
		for (int i = 0; i < n; i++) {
			unsigned char *p = picture + 4 * i, *s = (unsigned char *) y;
			if (in_mode < 2) {
				memcpy(p, s + i * (in_mode == 0 ? 3 : 4), 3);
			} else {
				int k = (i / in_w / sy) * cw + (i % in_w) / sx;
				int Y = s[i] - 16, U = ((unsigned char *) u)[planar ? k : 2 * k] - 128;
				int V = planar ? ((unsigned char *) v)[k] - 128 : ((unsigned char *) u)[2 * k + 1] - 128;
				p[0] = clamp255((298 * Y + 409 * V + 128) >> 8);
				p[1] = clamp255((298 * Y - 100 * U - 208 * V + 128) >> 8);
				p[2] = clamp255((298 * Y + 516 * U + 128) >> 8);
			}
			p[3] = 255;
		}
	}
	if (y != NULL)
		(*env)->ReleaseByteArrayElements(env, yA, y, JNI_ABORT);
	if (u != NULL)
		(*env)->ReleaseByteArrayElements(env, uA, u, JNI_ABORT);
	if (v != NULL)
		(*env)->ReleaseByteArrayElements(env, vA, v, JNI_ABORT);
}

/* Scales the picture onto the output unwarped and hands it to out, if given. */
static jint show(JNIEnv *env, jbyteArray out)
{
	if (shown == NULL)
		return -1;
	for (int j = 0; j < out_h; j++)
		for (int i = 0; i < out_w; i++) {
			int x = i * in_w / out_w, y = j * in_h / out_h;
			if (mirror)
				x = in_w - 1 - x;
			if (flip)
				y = in_h - 1 - y;
			memcpy(shown + 4 * (j * out_w + i), picture + 4 * (y * in_w + x), 4);
		}
	int bpp = out_mode == 0 ? 3 : 4;
	jbyte *o = get(env, out, out_w * out_h * bpp);
	if (o != NULL) {
		for (int i = 0; i < out_w * out_h; i++)
			memcpy(o + bpp * i, shown + 4 * i, bpp);
		(*env)->ReleaseByteArrayElements(env, out, o, 0);
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_GARTANEX_Avisonic_AVS360LIB_AVS360_1RunProcess_1Buffer_1In(JNIEnv *env, jclass c, jbyteArray in,
		jbyteArray out, jbyteArray settings)
{
	if (in != NULL && in_mode < 2)
		Java_com_GARTANEX_Avisonic_AVS360LIB_Buffer2Texture(env, c, in, NULL, NULL);
	return show(env, out);
}

JNIEXPORT jint JNICALL Java_com_GARTANEX_Avisonic_AVS360LIB_AVS360_1RunProcess_1texture_1In(JNIEnv *env, jclass c, jint texture,
		jbyteArray out, jbyteArray segment, jbyteArray settings)
{
	return show(env, out);
}
