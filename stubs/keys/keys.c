/*
 * Stand-in for the native library "keys" that com.ixmeza.adapter.GetKeys loads; the real one and
 * its values are not part of this project. It holds no values: a() and b() return the Base64 text
 * of the JVM system properties keys.a (the inquiry base URL, ending with "/") and keys.b (the
 * Authorization value), as the run sets them; null when unset.
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
}

JNIEXPORT jstring JNICALL Java_com_ixmeza_adapter_GetKeys_a(JNIEnv *env, jobject self) {
    return property(env, "keys.a");
}

JNIEXPORT jstring JNICALL Java_com_ixmeza_adapter_GetKeys_b(JNIEnv *env, jobject self) {
    return property(env, "keys.b");
}
