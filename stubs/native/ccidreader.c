/* Stand-in for the reader's native PC/SC library behind CCIDReader: one simulated reader,
 * "Evtator Card Reader 00 00", with its SAM reader "Evtator Card Reader 00 01", answering from the
 * card folder ($EVTATOR_STUB_DIR/card, see README.md). Mifare blocks are kept in card/mifare. */
#include <jni.h>
#include <string.h>
#include "card.h"

#define READER_NAME "Evtator Card Reader 00 00"
#define SAM_READER_NAME "Evtator Card Reader 00 01"
#define E_SCARD_CONNECT (-303)
#define E_NAME_NOT_MATCH (-304)
#define E_SCARD_DISCONNECT (-305)
#define E_NOT_FOUND_CARD (-8)
#define E_CARD_FAIL (-9)
#define E_BUFFER_SHORT (-12)

static int reader_open, sam_open, auth_sector = -1;
static unsigned char transfer_value[4];

#define FN(name) JNICALL Java_com_evtator_plsy_reader_sdk_ccid_CCIDReader_##name
#define NEED_READER() if (!reader_open) return E_SCARD_CONNECT

static int name_is(JNIEnv *env, jstring name, const char *want) {
    if (name == NULL) return 0;
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    int same = strcmp(s, want) == 0;
    (*env)->ReleaseStringUTFChars(env, name, s);
    return same;
}

/* Copies n bytes to a Java array; E_BUFFER_SHORT when it is null or too short. */
static int put(JNIEnv *env, jbyteArray out, const unsigned char *src, int n) {
    if (out == NULL || (*env)->GetArrayLength(env, out) < n) return E_BUFFER_SHORT;
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *)src);
    return 0;
}

static int get(JNIEnv *env, jbyteArray in, unsigned char *dst, int n) {
    if (in == NULL || (*env)->GetArrayLength(env, in) < n) return E_BUFFER_SHORT;
    (*env)->GetByteArrayRegion(env, in, 0, n, (jbyte *)dst);
    return 0;
}

static int card_file(const char *name, unsigned char *buf, int max) {
    char rel[64] = "card/";
    strcat(rel, name);
    return stub_read(rel, buf, max);
}

JNIEXPORT jint FN(findAndOpenReader)(JNIEnv *env, jclass c, jstring name) {
    if (!name_is(env, name, READER_NAME)) return E_NAME_NOT_MATCH;
    reader_open = 1;
    auth_sector = -1;
    return 0;
}

JNIEXPORT jint FN(closeReader)(JNIEnv *env, jclass c) {
    if (!reader_open) return E_SCARD_DISCONNECT;
    reader_open = 0;
    return 0;
}

JNIEXPORT jint FN(openSamReader)(JNIEnv *env, jclass c, jstring name) {
    unsigned char id[16];
    if (!name_is(env, name, SAM_READER_NAME)) return E_NAME_NOT_MATCH;
    if (card_file("sam_id", id, 16) != 16) return E_SCARD_CONNECT;
    sam_open = 1;
    return 0;
}

JNIEXPORT jint FN(closeSAMReader)(JNIEnv *env, jclass c) {
    if (!sam_open) return E_SCARD_DISCONNECT;
    sam_open = 0;
    return 0;
}

JNIEXPORT jint FN(resetSAMReader)(JNIEnv *env, jclass c) {
    return sam_open ? 0 : E_SCARD_CONNECT;
}

/* The SAM and the CPU card answer a command with its own bytes and 90 00. */
static int echo(JNIEnv *env, jbyteArray in, jint len, jbyteArray out, jint outLen) {
    unsigned char buf[300];
    if (len < 0 || len > 261 || get(env, in, buf, len) < 0) return E_BUFFER_SHORT;
    if (outLen < len + 2) return E_BUFFER_SHORT;
    buf[len] = 0x90;
    buf[len + 1] = 0x00;
    int ret = put(env, out, buf, len + 2);
    return ret < 0 ? ret : len + 2;
}

JNIEXPORT jint FN(samTransmit)(JNIEnv *env, jclass c, jbyteArray in, jint len, jbyteArray out, jint outLen) {
    if (!sam_open) return E_SCARD_CONNECT;
    return echo(env, in, len, out, outLen);
}

JNIEXPORT jint FN(typeAGetMcuVersion)(JNIEnv *env, jclass c, jbyteArray out) {
    unsigned char ver[64];
    NEED_READER();
    int n = stub_read("card/mcu_version", ver, sizeof ver);
    if (n <= 0) return 0;
    if (out != NULL && put(env, out, ver, n) < 0) return E_BUFFER_SHORT;
    return n;
}

static int uid(unsigned char *buf) {
    return card_file("typea_uid", buf, 16);
}

JNIEXPORT jint FN(typeASearch)(JNIEnv *env, jclass c) {
    unsigned char u[16];
    NEED_READER();
    return uid(u) > 0 ? 0 : E_NOT_FOUND_CARD;
}

JNIEXPORT jint FN(typeAReadCID)(JNIEnv *env, jclass c, jbyteArray out) {
    unsigned char u[16];
    NEED_READER();
    int n = uid(u);
    if (n <= 0) return E_NOT_FOUND_CARD;
    int ret = put(env, out, u, n);
    return ret < 0 ? ret : n;
}

JNIEXPORT jint FN(typeACpuActive)(JNIEnv *env, jclass c, jbyteArray ats) {
    unsigned char u[16];
    NEED_READER();
    int n = uid(u);
    if (n <= 0) return E_NOT_FOUND_CARD;
    return put(env, ats, u, n);
}

JNIEXPORT jint FN(typeACpuDeactive)(JNIEnv *env, jclass c) {
    NEED_READER();
    return 0;
}

JNIEXPORT jint FN(typeACpuAPDU)(JNIEnv *env, jclass c, jbyteArray in, jint len, jbyteArray out, jint outLen) {
    unsigned char u[16];
    NEED_READER();
    if (uid(u) <= 0) return E_NOT_FOUND_CARD;
    return echo(env, in, len, out, outLen);
}

JNIEXPORT jint FN(typeAOffFieldStrength)(JNIEnv *env, jclass c) {
    NEED_READER();
    return 0;
}

JNIEXPORT jint FN(typeASetMcuSleep)(JNIEnv *env, jclass c) {
    NEED_READER();
    return 0;
}

/* Mifare: card/mifare holds the blocks, 16 bytes each, sector * 4 + block; the trailer (block 3)
 * holds key A in bytes 0-5 and key B in bytes 10-15. */
static int block_io(int sector, int block, unsigned char *data, int write) {
    unsigned char all[4096];
    int n = card_file("mifare", all, sizeof all);
    long off = (sector * 4 + block) * 16L;
    if (n < off + 16) return E_CARD_FAIL;
    if (!write) {
        memcpy(data, all + off, 16);
        return 0;
    }
    return stub_write("card/mifare", data, 16, off) < 0 ? E_CARD_FAIL : 0;
}

static int auth(JNIEnv *env, int sector, int keyType, jbyteArray key) {
    unsigned char k[6], trailer[16];
    auth_sector = -1;
    if (get(env, key, k, 6) < 0) return E_BUFFER_SHORT;
    if (block_io(sector, 3, trailer, 0) < 0) return E_CARD_FAIL;
    if (memcmp(k, trailer + (keyType == 0x60 ? 0 : 10), 6) != 0) return E_CARD_FAIL;
    auth_sector = sector;
    return 0;
}

static int authed_io(JNIEnv *env, int sector, int block, jbyteArray data, int write) {
    unsigned char buf[16];
    NEED_READER();
    if (auth_sector != sector) return E_CARD_FAIL;
    if (write) {
        if (get(env, data, buf, 16) < 0) return E_BUFFER_SHORT;
        return block_io(sector, block, buf, 1);
    }
    int ret = block_io(sector, block, buf, 0);
    return ret < 0 ? ret : put(env, data, buf, 16);
}

JNIEXPORT jint FN(typeAAuth)(JNIEnv *env, jclass c, jbyte sector, jbyte block, jbyte keyType, jbyteArray key) {
    NEED_READER();
    return auth(env, sector, keyType, key);
}

JNIEXPORT jint FN(typeAReadBlockEncy)(JNIEnv *env, jclass c, jbyte sector, jbyte block, jbyte keyType,
        jbyteArray key, jbyteArray data) {
    NEED_READER();
    int ret = auth(env, sector, keyType, key);
    return ret < 0 ? ret : authed_io(env, sector, block, data, 0);
}

JNIEXPORT jint FN(typeAWriteBlockEncy)(JNIEnv *env, jclass c, jbyte sector, jbyte block, jbyte keyType,
        jbyteArray key, jbyteArray data) {
    NEED_READER();
    int ret = auth(env, sector, keyType, key);
    return ret < 0 ? ret : authed_io(env, sector, block, data, 1);
}

JNIEXPORT jint FN(typeAReadBlock)(JNIEnv *env, jclass c, jbyte sector, jbyte block, jbyteArray data) {
    return authed_io(env, sector, block, data, 0);
}

JNIEXPORT jint FN(typeAWriteBlock)(JNIEnv *env, jclass c, jbyte sector, jbyte block, jbyteArray data) {
    return authed_io(env, sector, block, data, 1);
}

/* A value block: the value (little-endian), its inverse and the value again, then the address
 * byte, its inverse, the address and its inverse. */
static void make_value(unsigned char *b, const unsigned char *v, int addr) {
    for (int i = 0; i < 4; i++) {
        b[i] = v[i];
        b[4 + i] = ~v[i];
        b[8 + i] = v[i];
    }
    b[12] = addr; b[13] = ~addr; b[14] = addr; b[15] = ~addr;
}

static int read_value(int sector, int block, unsigned char *v) {
    unsigned char b[16];
    int ret = block_io(sector, block, b, 0);
    if (ret < 0) return ret;
    for (int i = 0; i < 4; i++)
        if (b[i] != b[8 + i] || (unsigned char)~b[i] != b[4 + i]) return E_CARD_FAIL;
    memcpy(v, b, 4);
    return 0;
}

static int write_value(int sector, int block, const unsigned char *v) {
    unsigned char b[16];
    make_value(b, v, sector * 4 + block);
    return block_io(sector, block, b, 1);
}

JNIEXPORT jint FN(typeAReadValue)(JNIEnv *env, jclass c, jbyte sector, jbyte block, jbyteArray value) {
    unsigned char v[4];
    NEED_READER();
    if (auth_sector != sector) return E_CARD_FAIL;
    int ret = read_value(sector, block, v);
    return ret < 0 ? ret : put(env, value, v, 4);
}

JNIEXPORT jint FN(typeAWriteValue)(JNIEnv *env, jclass c, jbyte sector, jbyte block, jbyteArray value) {
    unsigned char v[4];
    NEED_READER();
    if (auth_sector != sector) return E_CARD_FAIL;
    if (get(env, value, v, 4) < 0) return E_BUFFER_SHORT;
    return write_value(sector, block, v);
}

/* 0xC0 takes the amount off the block's value, 0xC1 adds it; the result is kept for
 * typeATransferResume and written back to the block. */
JNIEXPORT jint FN(typeAChangeValue)(JNIEnv *env, jclass c, jbyte sector, jbyte block, jbyte code, jbyteArray value) {
    unsigned char v[4], d[4];
    NEED_READER();
    if (auth_sector != sector) return E_CARD_FAIL;
    if (get(env, value, d, 4) < 0) return E_BUFFER_SHORT;
    int ret = read_value(sector, block, v);
    if (ret < 0) return ret;
    unsigned int cur = v[0] | v[1] << 8 | v[2] << 16 | (unsigned int)v[3] << 24;
    unsigned int amount = d[0] | d[1] << 8 | d[2] << 16 | (unsigned int)d[3] << 24;
    cur = (code & 0xFF) == 0xC1 ? cur + amount : cur - amount;
    for (int i = 0; i < 4; i++) transfer_value[i] = cur >> (8 * i);
    return write_value(sector, block, transfer_value);
}

JNIEXPORT jint FN(typeATransferResume)(JNIEnv *env, jclass c, jbyte sector, jbyte block, jbyte code) {
    NEED_READER();
    if (auth_sector != sector) return E_CARD_FAIL;
    return write_value(sector, block, transfer_value);
}

/* control: key A (0-5), key B (6-11) and the access bits (12-15), stored in trailer layout. */
JNIEXPORT jint FN(typeAWriteControl)(JNIEnv *env, jclass c, jbyte sector, jbyte block, jbyteArray control) {
    unsigned char in[16], b[16];
    NEED_READER();
    if (auth_sector != sector) return E_CARD_FAIL;
    if (get(env, control, in, 16) < 0) return E_BUFFER_SHORT;
    memcpy(b, in, 6);
    memcpy(b + 6, in + 12, 4);
    memcpy(b + 10, in + 6, 6);
    return block_io(sector, block, b, 1);
}

/* Ultralight: card/ultralight holds the pages, 4 bytes each; a read gives 4 pages. */
JNIEXPORT jint FN(typeAReadUltraLightCard)(JNIEnv *env, jclass c, jbyte page, jbyteArray data) {
    unsigned char all[1024];
    NEED_READER();
    int n = card_file("ultralight", all, sizeof all);
    if (page < 0 || n < page * 4 + 16) return E_CARD_FAIL;
    return put(env, data, all + page * 4, 16);
}

JNIEXPORT jint FN(typeAWriteUltraLightCard)(JNIEnv *env, jclass c, jbyte page, jbyteArray data) {
    unsigned char all[1024], in[4];
    NEED_READER();
    int n = card_file("ultralight", all, sizeof all);
    if (page < 0 || n < page * 4 + 4) return E_CARD_FAIL;
    if (get(env, data, in, 4) < 0) return E_BUFFER_SHORT;
    return stub_write("card/ultralight", in, 4, page * 4L) < 0 ? E_CARD_FAIL : 0;
}

JNIEXPORT jint FN(typeBGetSAMStatus)(JNIEnv *env, jclass c) {
    unsigned char id[16];
    NEED_READER();
    return card_file("sam_id", id, 16) == 16 ? 0 : -7;
}

JNIEXPORT jint FN(typeBGetSAMID)(JNIEnv *env, jclass c, jbyteArray out) {
    unsigned char id[16];
    NEED_READER();
    if (card_file("sam_id", id, 16) != 16) return -7;
    int ret = put(env, out, id, 16);
    return ret < 0 ? ret : 16;
}

JNIEXPORT jint FN(typeBSetSAMPower)(JNIEnv *env, jclass c, jint power) {
    NEED_READER();
    return power == 0 || power == 1 ? 0 : -10;
}

static int id_sn(unsigned char *sn) {
    return card_file("id_sn", sn, 8) == 8;
}

JNIEXPORT jint FN(typeBFindCard)(JNIEnv *env, jclass c, jbyteArray iin) {
    unsigned char sn[8];
    NEED_READER();
    if (!id_sn(sn)) return -19;
    return put(env, iin, sn, 4);
}

JNIEXPORT jint FN(typeBSelectCard)(JNIEnv *env, jclass c, jbyteArray out) {
    unsigned char sn[8];
    NEED_READER();
    if (!id_sn(sn)) return -20;
    return put(env, out, sn, 8);
}

JNIEXPORT jint FN(typeBReadCardNo)(JNIEnv *env, jclass c, jbyteArray out) {
    unsigned char sn[8];
    NEED_READER();
    if (!id_sn(sn)) return E_NOT_FOUND_CARD;
    int ret = put(env, out, sn, 8);
    return ret < 0 ? ret : 8;
}

/* Lengths (big-endian) of the text, the photo and, with fp, the fingerprints, then the parts. */
static int base_msg(JNIEnv *env, jbyteArray out, int fp) {
    unsigned char sn[8], buf[2400];
    NEED_READER();
    if (!id_sn(sn)) return -21;
    int head = fp ? 6 : 4;
    int t = card_file("id_text", buf + head, 256);
    int p = card_file("id_photo", buf + head + (t > 0 ? t : 0), 1024);
    if (t < 0 || p < 0) return -21;
    int f = fp ? card_file("id_fp", buf + head + t + p, 1024) : 0;
    if (f < 0) f = 0;
    int lens[3] = { t, p, f };
    for (int i = 0; i < head / 2; i++) {
        buf[2 * i] = lens[i] >> 8;
        buf[2 * i + 1] = lens[i];
    }
    return put(env, out, buf, head + t + p + f);
}

JNIEXPORT jint FN(typeBReadBaseMsg)(JNIEnv *env, jclass c, jbyteArray out) {
    return base_msg(env, out, 0);
}

JNIEXPORT jint FN(typeBReadBaseFPMsg)(JNIEnv *env, jclass c, jbyteArray out) {
    return base_msg(env, out, 1);
}

JNIEXPORT jint FN(typeBReadNewAppMsg)(JNIEnv *env, jclass c, jbyteArray out) {
    unsigned char sn[8], buf[280];
    NEED_READER();
    if (!id_sn(sn)) return -21;
    int n = card_file("id_newaddr", buf, sizeof buf);
    return n > 0 ? put(env, out, buf, n) : 0;
}
