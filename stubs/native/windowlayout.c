/*
 * A stand-in for the vendor's 360-degree window layout library that com.GARTANEX.Avisonic.WindowLayoutLib loads
 * (System.loadLibrary("WindowLayout_Lib") loads "libWindowLayout_Lib.so"). A layout is plain bytes in the caller's
 * array: setup mode, parent window size, then four windows (size, offset, projection mode, latitude, longitude,
 * field of view); the getters return what CreateLayout and the setters put there. Layout 0 is one full window,
 * layout 1 four quarter windows. Built by the Maven build with gcc.
 */
#include <jni.h>
#include <string.h>

#define WINDOWS 4
struct window { jint w, h, x, y, projection; jfloat lat, lon, fov; };
struct layout { jint setup, parent_w, parent_h; struct window win[WINDOWS]; };

static struct layout *at(JNIEnv *env, jbyteArray bytes, jint index, jbyte **base)
{
	if (bytes == NULL || index < 0 || (jsize) ((index + 1) * sizeof(struct layout)) > (*env)->GetArrayLength(env, bytes))
		return NULL;
	*base = (*env)->GetByteArrayElements(env, bytes, NULL);
	return (struct layout *) (*base + index * sizeof(struct layout));
}

static void done(JNIEnv *env, jbyteArray bytes, jbyte *base, int keep)
{
	(*env)->ReleaseByteArrayElements(env, bytes, base, keep ? 0 : JNI_ABORT);
}

static struct window *win(struct layout *l, jint w) { return l != NULL && w >= 0 && w < WINDOWS ? &l->win[w] : NULL; }

JNIEXPORT jint JNICALL Java_com_GARTANEX_Avisonic_WindowLayoutLib_GetLayoutSize(JNIEnv *env, jclass c)
{
	return sizeof(struct layout);
}

JNIEXPORT void JNICALL Java_com_GARTANEX_Avisonic_WindowLayoutLib_CreateLayout(JNIEnv *env, jclass c, jint width, jint height,
		jint setup, jint projection, jbyteArray bytes)
{
	jsize n = bytes == NULL ? 0 : (*env)->GetArrayLength(env, bytes) / sizeof(struct layout);
	if (n == 0)
		return;
	jbyte *base = (*env)->GetByteArrayElements(env, bytes, NULL);
	for (jsize i = 0; i < n; i++) {
		struct layout *l = (struct layout *) (base + i * sizeof(struct layout));
		memset(l, 0, sizeof(*l));
		l->setup = setup;
		l->parent_w = width;
		l->parent_h = height;
		for (int w = 0; w < WINDOWS; w++) {
			struct window *o = &l->win[w];
			int quad = i % 2 == 1;
			o->w = quad ? width / 2 : width;
			o->h = quad ? height / 2 : height;
			o->x = quad && (w == 1 || w == 3) ? width / 2 : 0; /* 2 upper left, 1 upper right, 0 lower left, 3 lower right */
			o->y = quad && (w == 0 || w == 3) ? height / 2 : 0;
			o->projection = projection;
			o->fov = 60;
		}
	}
	done(env, bytes, base, 1);
}

#define GETTER(name, type, expr) \
JNIEXPORT type JNICALL Java_com_GARTANEX_Avisonic_WindowLayoutLib_##name(JNIEnv *env, jclass c, jbyteArray bytes, jint li, jint wi) \
{ jbyte *base; struct layout *l = at(env, bytes, li, &base); struct window *o = win(l, wi); type v = o != NULL ? (expr) : 0; \
  if (l != NULL) done(env, bytes, base, 0); \
  return v; }

GETTER(GetWindowWidth, jint, o->w)
GETTER(GetWindowHeight, jint, o->h)
GETTER(GetWindowOftX, jint, o->x)
GETTER(GetWindowOftY, jint, o->y)
GETTER(GetProjectionMode, jint, o->projection)
GETTER(GetLatitude, jfloat, o->lat)
GETTER(GetLongitude, jfloat, o->lon)
GETTER(GetFov, jfloat, o->fov)

#define LAYOUT_GETTER(name, field) \
JNIEXPORT jint JNICALL Java_com_GARTANEX_Avisonic_WindowLayoutLib_##name(JNIEnv *env, jclass c, jbyteArray bytes, jint li) \
{ jbyte *base; struct layout *l = at(env, bytes, li, &base); jint v = l != NULL ? l->field : 0; \
  if (l != NULL) done(env, bytes, base, 0); \
  return v; }

LAYOUT_GETTER(GetSetupMode, setup)
LAYOUT_GETTER(GetParentWindowWidth, parent_w)
LAYOUT_GETTER(GetParentWindowHeight, parent_h)

#define SETTER(name, field) \
JNIEXPORT void JNICALL Java_com_GARTANEX_Avisonic_WindowLayoutLib_##name(JNIEnv *env, jclass c, jbyteArray bytes, jfloat v, jint li, jint wi) \
{ jbyte *base; struct layout *l = at(env, bytes, li, &base); struct window *o = win(l, wi); if (o != NULL) o->field = v; \
  if (l != NULL) done(env, bytes, base, o != NULL); }

SETTER(SetLatitude, lat)
SETTER(SetLongitude, lon)
SETTER(SetFov, fov)

static jfloat clampf(jfloat v, jfloat lo, jfloat hi) { return v < lo ? lo : (v > hi ? hi : v); }

/* The view (its field of view in degrees) stays inside the half sphere a wall camera sees or the quarter below a ceiling camera. */
JNIEXPORT jfloat JNICALL Java_com_GARTANEX_Avisonic_WindowLayoutLib_limit_1lati_1wall(JNIEnv *env, jclass c, jint mode, jfloat lat, jint view)
{
	return clampf(lat, -90 + view / 2.0f, 90 - view / 2.0f);
}

JNIEXPORT jfloat JNICALL Java_com_GARTANEX_Avisonic_WindowLayoutLib_limit_1longi_1wall(JNIEnv *env, jclass c, jint mode, jfloat lon, jint view)
{
	return clampf(lon, -90 + view / 2.0f, 90 - view / 2.0f);
}

JNIEXPORT jfloat JNICALL Java_com_GARTANEX_Avisonic_WindowLayoutLib_limit_1lati_1ceiling(JNIEnv *env, jclass c, jint mode, jfloat lat, jint view)
{
	return clampf(lat, view / 2.0f, 90);
}
