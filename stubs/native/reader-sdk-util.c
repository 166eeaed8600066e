/* Stand-in for the maker's reader-sdk-util library: the Type A card number of the card folder. */
#include <jni.h>
#include "card.h"

JNIEXPORT jint JNICALL Java_com_evtator_plsy_reader_sdk_common_CommonImpl_getCIDByNative(
        JNIEnv *env, jclass cls, jbyteArray out) {
    unsigned char uid[16];
    int n = stub_read("card/typea_uid", uid, sizeof uid);
    if (n <= 0) return -8; /* no card */
    if (out == NULL || (*env)->GetArrayLength(env, out) < n) return -12;
    (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *)uid);
    return n;
}
