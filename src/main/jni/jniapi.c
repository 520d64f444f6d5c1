/*
 * Native half of com.evrovan.medicalrecord.jni.JniAPI (library "jniapi"): the key with which the
 * book directory and the book contents are encoded (DESede/ECB/PKCS5, Base64) on the server and
 * decoded in AppUtil.DESDeCode. DESede takes the first 24 bytes of it.
 */
#include <jni.h>

static const char SECURE_KEY[] = "zyb-book-dir-content-key";

JNIEXPORT jstring JNICALL
Java_com_evrovan_medicalrecord_jni_JniAPI_getSecureKey(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, SECURE_KEY);
}
