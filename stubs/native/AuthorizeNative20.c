/*
 * Stand-in for the licence library AuthorizeNative20 (the maker's native code is not had here).
 * The licence check stays in force: this library grants nothing and makes no key. No licence is
 * ever valid, no BB number is read, no certificate is written, no client id or key is made, and
 * the request goes out as it came in.
 */
#include <jni.h>

#define MACHINE(name) Java_com_valdafen_service_core_authorize_MachineAuthorizeNative_##name
#define REQUEST(name) Java_com_valdafen_service_core_authorize_RequestEncryptNative_##name

JNIEXPORT jboolean JNICALL MACHINE(isMachineAuthorize)(JNIEnv *env, jclass cls, jstring path,
        jstring product, jstring fac) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL MACHINE(getBBNumer)(JNIEnv *env, jclass cls, jstring path) {
    return NULL;
}

JNIEXPORT jstring JNICALL MACHINE(computerClientId)(JNIEnv *env, jclass cls, jstring mac, jstring fac) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL MACHINE(generateCertificate)(JNIEnv *env, jclass cls, jstring ds,
        jstring path, jstring timestamp, jstring immediateKey, jstring aesKey, jstring product,
        jstring fac) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL MACHINE(setMac)(JNIEnv *env, jclass cls, jstring mac) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL REQUEST(generateImmediatelyKey)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL REQUEST(generateAesKey)(JNIEnv *env, jclass cls, jstring clientId,
        jstring certificate) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL REQUEST(encryptRequestData)(JNIEnv *env, jclass cls, jstring data, jstring key) {
    return data;
}
