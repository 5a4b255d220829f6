/*
 * A stand-in for the vendor's colour conversion library that com.GARTANEX.Avisonic.ColorConvertLib loads
 * (System.loadLibrary("ColorConvert_Lib") loads "libColorConvert_Lib.so"): packed RGB (3 bytes a pixel) to
 * Y, U, V planes (BT.601), planar or with U and V interleaved (semi-planar), chroma shared by 2x2 (4:2:0),
 * 2x1 (4:2:2) or 1x1 (4:4:4) pixels. Built by the Maven build with gcc.
 */
#include <jni.h>

static int y_of(int r, int g, int b) { return ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16; }
static int u_of(int r, int g, int b) { return ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128; }
static int v_of(int r, int g, int b) { return ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128; }

/* sx, sy: pixels sharing one chroma sample across and down; v == NULL writes U and V interleaved into u. */
static void convert(JNIEnv *env, jbyteArray rgbA, int w, int h, jbyteArray yA, jbyteArray uA, jbyteArray vA, int sx, int sy)
{
	int cw = w / sx, ch = h / sy;
	if (w <= 0 || h <= 0 || (*env)->GetArrayLength(env, rgbA) < w * h * 3 || (*env)->GetArrayLength(env, yA) < w * h
			|| (*env)->GetArrayLength(env, uA) < cw * ch * (vA == NULL ? 2 : 1) || (vA != NULL && (*env)->GetArrayLength(env, vA) < cw * ch))
		return;
	jbyte *rgb = (*env)->GetByteArrayElements(env, rgbA, NULL), *y = (*env)->GetByteArrayElements(env, yA, NULL);
	jbyte *u = (*env)->GetByteArrayElements(env, uA, NULL), *v = vA == NULL ? NULL : (*env)->GetByteArrayElements(env, vA, NULL);
	for (int j = 0; j < h; j++)
		for (int i = 0; i < w; i++) {
			unsigned char *p = (unsigned char *) rgb + (j * w + i) * 3;
			y[j * w + i] = (jbyte) y_of(p[0], p[1], p[2]);
			if (i % sx == 0 && j % sy == 0 && i / sx < cw && j / sy < ch) {
				int c = (j / sy) * cw + i / sx;
				if (v != NULL) {
					u[c] = (jbyte) u_of(p[0], p[1], p[2]);
					v[c] = (jbyte) v_of(p[0], p[1], p[2]);
				} else {
					u[2 * c] = (jbyte) u_of(p[0], p[1], p[2]);
					u[2 * c + 1] = (jbyte) v_of(p[0], p[1], p[2]);
				}
			}
		}
	(*env)->ReleaseByteArrayElements(env, rgbA, rgb, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, yA, y, 0);
	(*env)->ReleaseByteArrayElements(env, uA, u, 0);
	if (v != NULL)
		(*env)->ReleaseByteArrayElements(env, vA, v, 0);
}

#define PLANAR(name, sx, sy) \
JNIEXPORT void JNICALL Java_com_GARTANEX_Avisonic_ColorConvertLib_##name(JNIEnv *env, jclass c, jbyteArray rgb, jint w, jint h, \
		jbyteArray y, jbyteArray u, jbyteArray v) { convert(env, rgb, w, h, y, u, v, sx, sy); }
#define SEMI(name, sx, sy) \
JNIEXPORT void JNICALL Java_com_GARTANEX_Avisonic_ColorConvertLib_##name(JNIEnv *env, jclass c, jbyteArray rgb, jint w, jint h, \
		jbyteArray y, jbyteArray uv) { convert(env, rgb, w, h, y, uv, NULL, sx, sy); }

PLANAR(SIM_1RGBtoYUV420p, 2, 2)
PLANAR(SIM_1RGBtoYUV422p, 2, 1)
PLANAR(SIM_1RGBtoYUV444p, 1, 1)
SEMI(SIM_1RGBtoYUV420sp, 2, 2)
SEMI(SIM_1RGBtoYUV422sp, 2, 1)
SEMI(SIM_1RGBtoYUV444sp, 1, 1)
