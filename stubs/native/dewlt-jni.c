/* Stand-in for the maker's photo decoder: 1024 photo bytes to a 102 x 126 24-bit BMP. The pixels
 * are a grey picture computed from the bytes, not the real decoding. */
#include <jni.h>
#include <string.h>
#include "card.h"

#define W 102
#define H 126
#define STRIDE 308
#define WLT_LEN 1024

static void le32(unsigned char *p, unsigned v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }

JNIEXPORT jint JNICALL Java_com_evtator_plsy_reader_sdk_dewlt_DecodePhoto_dewlt(
        JNIEnv *env, jclass cls, jbyteArray wlt, jbyteArray bmp) {
    if (wlt == NULL || bmp == NULL || (*env)->GetArrayLength(env, wlt) < WLT_LEN) return -1;
    int size = 54 + STRIDE * H;
    if ((*env)->GetArrayLength(env, bmp) < size) return -2;
    unsigned char in[WLT_LEN];
    unsigned char out[54 + STRIDE * H];
    (*env)->GetByteArrayRegion(env, wlt, 0, WLT_LEN, (jbyte *)in);
    memset(out, 0, sizeof out);
    out[0] = 'B'; out[1] = 'M';
    le32(out + 2, size);
    le32(out + 10, 54);
    le32(out + 14, 40);
    le32(out + 18, W);
    le32(out + 22, H);
    out[26] = 1;
    out[28] = 24;
    le32(out + 34, STRIDE * H);
    for (int y = 0; y < H; y++) {
        for (int x = 0; x < W; x++) {
            unsigned char v = in[(y * W + x) % WLT_LEN];
            unsigned char *p = out + 54 + y * STRIDE + x * 3;
            p[0] = p[1] = p[2] = v;
        }
    }
    (*env)->SetByteArrayRegion(env, bmp, 0, size, (jbyte *)out);
    return 1;
}
