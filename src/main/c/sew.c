/*
 * Native part of com.raldator.wallpaper.util.SewUtils.
 * merge() writes headBitmap's rows, then tailBitmap's rows from samePart on, into newBitmap.
 * Pixels go through android.graphics.Bitmap's own getPixels/setPixels, so the library works with
 * any Bitmap implementation the Java side runs on.
 */
#include <jni.h>

/* Copies rows [fromRow, fromRow + rows) of src into dst at toRow, one band at a time. */
static int copy_rows(JNIEnv *env, jobject src, jobject dst, jint width, jint fromRow, jint toRow, jint rows) {
    jclass cls = (*env)->GetObjectClass(env, src);
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    if (getPixels == NULL || setPixels == NULL || width <= 0) return 0;
    jint band = 256;
    if ((jlong) band * width > 4 * 1024 * 1024) band = 1;
    jintArray buffer = (*env)->NewIntArray(env, band * width);
    if (buffer == NULL) return 0;
    for (jint done = 0; done < rows; done += band) {
        jint n = rows - done < band ? rows - done : band;
        (*env)->CallVoidMethod(env, src, getPixels, buffer, 0, width, 0, fromRow + done, width, n);
        if ((*env)->ExceptionCheck(env)) break;
        (*env)->CallVoidMethod(env, dst, setPixels, buffer, 0, width, 0, toRow + done, width, n);
        if ((*env)->ExceptionCheck(env)) break;
    }
    (*env)->DeleteLocalRef(env, buffer);
    (*env)->DeleteLocalRef(env, cls);
    return !(*env)->ExceptionCheck(env);
}

static jint bitmap_width(JNIEnv *env, jobject bitmap) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jint width = (*env)->CallIntMethod(env, bitmap, getWidth);
    (*env)->DeleteLocalRef(env, cls);
    return width;
}

JNIEXPORT void JNICALL
Java_com_raldator_wallpaper_util_SewUtils_merge(JNIEnv *env, jclass clazz, jobject newBitmap,
                                                jobject headBitmap, jobject tailBitmap,
                                                jint newHeight, jint headHeight, jint tailHeight,
                                                jint samePart, jint width) {
    (void) clazz;
    jint tailRows = tailHeight - samePart;
    if (headHeight + tailRows > newHeight) tailRows = newHeight - headHeight;
    jint tailWidth = bitmap_width(env, tailBitmap);
    if ((*env)->ExceptionCheck(env)) return;
    if (!copy_rows(env, headBitmap, newBitmap, width, 0, 0, headHeight)) return;
    /* a narrower tail fills only its own columns */
    copy_rows(env, tailBitmap, newBitmap, tailWidth < width ? tailWidth : width, samePart, headHeight, tailRows);
}
