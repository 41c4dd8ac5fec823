/* Stand-in for the AR video renderer (libHelloARVideoNative) of com.garretix.ArNdkJni: the engine is never licensed, so the GL calls do nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_garretix_ArNdkJni_nativeInitGL(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_garretix_ArNdkJni_nativeResizeGL(JNIEnv *env, jclass cls, jint w, jint h) {}

JNIEXPORT void JNICALL Java_com_garretix_ArNdkJni_nativeRender(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_garretix_ArNdkJni_nativeDestory(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_garretix_ArNdkJni_nativeRotationChange(JNIEnv *env, jclass cls, jboolean portrait) {}
