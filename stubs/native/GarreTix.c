/* Stand-in for the AR engine (libGarreTix): its licence check, nativeInit(key), always refuses. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_garretix_ArNdkJni_nativeInit(JNIEnv *env, jclass cls, jstring key)
{
    return JNI_FALSE;
}
