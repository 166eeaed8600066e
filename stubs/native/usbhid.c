/* Stand-in for the maker's usbhid library: plain POSIX I/O on the given device path. */
#include <jni.h>
#include <fcntl.h>
#include <sys/select.h>
#include <unistd.h>
#include "card.h"

JNIEXPORT jint JNICALL Java_com_evtator_plsy_device_sdk_UsbHid_usbOpen(JNIEnv *env, jobject o, jstring fname) {
    const char *path = (*env)->GetStringUTFChars(env, fname, NULL);
    int fd = open(path, O_RDWR | O_NOCTTY);
    (*env)->ReleaseStringUTFChars(env, fname, path);
    return fd < 0 ? -1 : fd;
}

JNIEXPORT jint JNICALL Java_com_evtator_plsy_device_sdk_UsbHid_usbClose(JNIEnv *env, jobject o, jint fd) {
    return close(fd);
}

/* Waits until fd is ready for reading (or writing); 1 when ready, 0 at the timeout, -1 on error. */
static int wait_fd(int fd, int for_write, int sec, int usec) {
    fd_set set;
    FD_ZERO(&set);
    FD_SET(fd, &set);
    struct timeval tv = { sec, usec };
    return select(fd + 1, for_write ? NULL : &set, for_write ? &set : NULL, NULL, &tv);
}

JNIEXPORT jint JNICALL Java_com_evtator_plsy_device_sdk_UsbHid_usbRead(JNIEnv *env, jobject o, jint fd,
        jbyteArray data, jint len, jint sec, jint usec) {
    int ready = wait_fd(fd, 0, sec, usec);
    if (ready <= 0) return ready;
    jbyte buf[len > 0 ? len : 1];
    int n = read(fd, buf, len);
    if (n > 0) (*env)->SetByteArrayRegion(env, data, 0, n, buf);
    return n;
}

JNIEXPORT jint JNICALL Java_com_evtator_plsy_device_sdk_UsbHid_usbWrite(JNIEnv *env, jobject o, jint fd,
        jbyteArray data, jint len, jint sec, jint usec) {
    int ready = wait_fd(fd, 1, sec, usec);
    if (ready <= 0) return ready;
    jbyte buf[len > 0 ? len : 1];
    (*env)->GetByteArrayRegion(env, data, 0, len, buf);
    return write(fd, buf, len);
}
