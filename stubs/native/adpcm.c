/*
 * A stand-in for the vendor's native library that com.syrevio.util.AdpcmCodec loads
 * (System.loadLibrary("") loads "lib.so"): IMA ADPCM, 16-bit little-endian mono PCM,
 * 4 bits a sample, low nibble first. Built by the Maven build with gcc.
 */
#include <jni.h>

static const int index_table[16] = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };
static const int step_table[89] = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
	50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408,
	449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499,
	2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635,
	13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };

struct state { int predicted; int index; };
static struct state dec, enc;

static int clamp(int v, int lo, int hi) { return v < lo ? lo : (v > hi ? hi : v); }

static int decode_nibble(struct state *s, int code)
{
	int step = step_table[s->index];
	int delta = step >> 3;
	if (code & 4) delta += step;
	if (code & 2) delta += step >> 1;
	if (code & 1) delta += step >> 2;
	s->predicted = clamp(s->predicted + ((code & 8) ? -delta : delta), -32768, 32767);
	s->index = clamp(s->index + index_table[code], 0, 88);
	return s->predicted;
}

static int encode_sample(struct state *s, int sample)
{
	int step = step_table[s->index];
	int diff = sample - s->predicted, code = 0;
	if (diff < 0) { code = 8; diff = -diff; }
	if (diff >= step) { code |= 4; diff -= step; }
	if (diff >= step >> 1) { code |= 2; diff -= step >> 1; }
	if (diff >= step >> 2) { code |= 1; }
	decode_nibble(s, code);
	return code;
}

JNIEXPORT void JNICALL Java_com_syrevio_util_AdpcmCodec_resetDecoder(JNIEnv *env, jclass cls, jint index, jint predictValue)
{
	dec.index = clamp(index, 0, 88);
	dec.predicted = clamp(predictValue, -32768, 32767);
}

JNIEXPORT void JNICALL Java_com_syrevio_util_AdpcmCodec_resetEncoder(JNIEnv *env, jclass cls, jint index, jint predictValue)
{
	enc.index = clamp(index, 0, 88);
	enc.predicted = clamp(predictValue, -32768, 32767);
}

/* size ADPCM bytes in, size * 4 PCM bytes out; returns the PCM bytes written. */
JNIEXPORT jint JNICALL Java_com_syrevio_util_AdpcmCodec_decode(JNIEnv *env, jclass cls, jbyteArray inData, jint size, jbyteArray outData)
{
	jsize inLen = (*env)->GetArrayLength(env, inData), outLen = (*env)->GetArrayLength(env, outData);
	int n = size < inLen ? size : inLen, i, o = 0;
	if (n * 4 > outLen) n = outLen / 4;
	jbyte *in = (*env)->GetByteArrayElements(env, inData, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, outData, NULL);
	for (i = 0; i < n; i++) {
		int b = in[i] & 0xff, k;
		for (k = 0; k < 2; k++) {
			int v = decode_nibble(&dec, k ? b >> 4 : b & 0xf);
			out[o++] = (jbyte)(v & 0xff);
			out[o++] = (jbyte)((v >> 8) & 0xff);
		}
	}
	(*env)->ReleaseByteArrayElements(env, inData, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, outData, out, 0);
	return o;
}

/* size PCM bytes in (whole pairs of samples), size / 4 ADPCM bytes out; returns the bytes written. */
JNIEXPORT jint JNICALL Java_com_syrevio_util_AdpcmCodec_encode(JNIEnv *env, jclass cls, jbyteArray inData, jint size, jbyteArray outData)
{
	jsize inLen = (*env)->GetArrayLength(env, inData), outLen = (*env)->GetArrayLength(env, outData);
	int n = (size < inLen ? size : inLen) / 4, i;
	if (n > outLen) n = outLen;
	jbyte *in = (*env)->GetByteArrayElements(env, inData, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, outData, NULL);
	for (i = 0; i < n; i++) {
		int lo = (short)((in[4 * i] & 0xff) | (in[4 * i + 1] << 8));
		int hi = (short)((in[4 * i + 2] & 0xff) | (in[4 * i + 3] << 8));
		out[i] = (jbyte)(encode_sample(&enc, lo) | (encode_sample(&enc, hi) << 4));
	}
	(*env)->ReleaseByteArrayElements(env, inData, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, outData, out, 0);
	return n;
}
