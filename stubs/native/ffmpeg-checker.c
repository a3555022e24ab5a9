/*
 * Stand-in for the native library "ffmpeg-checker" (NativeLoader), whose real build is not part of
 * this project. It exports the one method the app calls, native_setup(Context), and does nothing
 * with the context: the app's own code runs on as it would after the real setup.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_aldaren_slideshow_videomaker_activity_NativeLoader_native_1setup(JNIEnv *env, jclass cls, jobject context) {
    (void) env;
    (void) cls;
    (void) context;
}
