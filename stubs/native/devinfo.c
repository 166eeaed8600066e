/* Stand-in for the device's devinfo library: model code, CPU serial and terminal serial come from
 * the settings folder's devinfo/ files; the USB/serial switch is recorded in devinfo/port_mode. */
#include <jni.h>
#include <stdlib.h>
#include "card.h"

static jstring text(JNIEnv *env, const char *rel) {
    char buf[256];
    int n = stub_read(rel, (unsigned char *)buf, sizeof buf - 1);
    if (n < 0) return NULL;
    buf[n] = 0;
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jint JNICALL Java_com_evtator_plsy_device_sdk_DeviceInfo_GetDeviceModel(JNIEnv *env, jclass c) {
    char buf[16];
    int n = stub_read("devinfo/model", (unsigned char *)buf, sizeof buf - 1);
    if (n <= 0) return 0;
    buf[n] = 0;
    return atoi(buf);
}

JNIEXPORT jstring JNICALL Java_com_evtator_plsy_device_sdk_DeviceInfo_GetCpuSerial(JNIEnv *env, jclass c) {
    return text(env, "devinfo/cpu_serial");
}

JNIEXPORT jstring JNICALL Java_com_evtator_plsy_device_sdk_DeviceInfo_GetTermSn(JNIEnv *env, jclass c) {
    return text(env, "devinfo/term_sn");
}

static jint port_mode(const char *mode, size_t len) {
    return stub_write("devinfo/port_mode", (const unsigned char *)mode, len, 0);
}

JNIEXPORT jint JNICALL Java_com_evtator_plsy_device_sdk_DeviceInfo_USBToSerial(JNIEnv *env, jclass c) {
    return port_mode("serial", 6);
}

JNIEXPORT jint JNICALL Java_com_evtator_plsy_device_sdk_DeviceInfo_SerialToUSB(JNIEnv *env, jclass c) {
    return port_mode("usb\0\0\0", 6);
}
