/*
 * Stand-in for the native cocos2d-x game (libcocos2dcpp.so): each callback the Java side declares
 * records the call through android.util.Log under the tag "cocos2dcpp".
 */
#include <jni.h>
#include <stdio.h>

static void log_call(JNIEnv *env, const char *message)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "cocos2dcpp");
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallStaticIntMethod(env, log, d, tag, text);
}

JNIEXPORT void JNICALL Java_com_elletor_smashangels_SmashAngels_onPurchaseCompleted(JNIEnv *env, jclass cls, jstring sku)
{
    char message[256];
    const char *chars = (*env)->GetStringUTFChars(env, sku, NULL);
    snprintf(message, sizeof message, "onPurchaseCompleted %s", chars);
    (*env)->ReleaseStringUTFChars(env, sku, chars);
    log_call(env, message);
}

JNIEXPORT void JNICALL Java_com_elletor_smashangels_SmashAngels_onPurchaseFailed(JNIEnv *env, jclass cls)
{
    log_call(env, "onPurchaseFailed");
}

JNIEXPORT void JNICALL Java_com_elletor_utils_appRate_onRateDone(JNIEnv *env, jclass cls, jboolean ok)
{
    log_call(env, ok ? "onRateDone true" : "onRateDone false");
}
