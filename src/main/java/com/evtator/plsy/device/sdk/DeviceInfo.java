/*
 * Reports the device's model and serial numbers, read through native methods, and switches
 * peripherals on or off by running shell commands. Every method is static, and all native calls
 * depend on the library that the class initializer loads. The raw model number from native code
 * goes through DeviceModel, which turns it into a constant and then into the text that
 * getReaderType matches and getDevModelMd5 hashes. The two MD5 methods share one output format: 32
 * lowercase hex digits in four hyphen-separated groups of eight.
 */
package com.evtator.plsy.device.sdk;

import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {

	private static final String TAG = "DeviceInfo";

	static {
        // The library loads once, when the class is initialized, so the native methods below are
        // bound before any caller can reach them.
        System.loadLibrary("devinfo");
	}

    /**
     * Returns the raw numeric model code, which getDeviceModel and getDevModelMd5 decode with
     * DeviceModel.valueOf(int).
     */
    private static native int GetDeviceModel();

    private static native String GetCpuSerial();

    private static native String GetTermSn();

    public static native int USBToSerial();

    public static native int SerialToUSB();

    public static DeviceModel getDeviceModel() {
        // Codes with no matching case become DeviceModel.UNKNOWN, so the result is never null.
        return  DeviceModel.valueOf(GetDeviceModel());
    }

    public static String getCpuSerial() {
        // Removes every newline from the native serial, and a null serial is passed back as null.
        return  GetCpuSerial() == null ? null:GetCpuSerial().replaceAll("\n","");
    }

    public static String getTermSn() {
        return  GetTermSn();
    }

    /**
     * Hashes the platform-default-charset bytes of the terminal serial and returns null when the
     * serial is null or MD5 is unavailable.
     */
    public static String getTermSnMd5() {
        String termSn = GetTermSn();
        String termSnMd5 = null;
        if (termSn != null){
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(termSn.getBytes());
                byte[] md5bytes = md5.digest();
                // The Formatter prints each byte with %02x as two unsigned hex digits, so a byte
                // of -1 prints as "ff" and 0x0a prints as "0a". The 16 digest bytes give 4 groups
                // of 8 digits and 35 characters in all.
                termSnMd5 = String.format("%02x%02x%02x%02x-%02x%02x%02x%02x-%02x%02x%02x%02x-%02x%02x%02x%02x",md5bytes[0],md5bytes[1],md5bytes[2],
                        md5bytes[3],md5bytes[4],md5bytes[5],md5bytes[6],md5bytes[7],md5bytes[8],md5bytes[9],md5bytes[10],md5bytes[11],md5bytes[12],md5bytes[13],
                        md5bytes[14],md5bytes[15]);
            } catch (NoSuchAlgorithmException e) {

            }
        }
        return  termSnMd5;
    }

    /**
     * Hashes the text that DeviceModel.toString gives, not the enum constant name. For example,
     * code 7 decodes to CI_14T and the string hashed is "CI-14T", so changing that text changes
     * this hash.
     */
    public static String getDevModelMd5()
    {
        DeviceModel devModel = DeviceModel.valueOf(GetDeviceModel());
        String devModelStr = DeviceModel.toString(devModel);
        String devModelMd5 = null;
        if (devModelStr != null) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                Log.d(TAG,"devModelStr is "+devModelStr);
                md5.update(devModelStr.getBytes());
                byte[] md5bytes = md5.digest();
                devModelMd5 = String.format("%02x%02x%02x%02x-%02x%02x%02x%02x-%02x%02x%02x%02x-%02x%02x%02x%02x", md5bytes[0], md5bytes[1],
                        md5bytes[2],md5bytes[3],md5bytes[4],md5bytes[5],md5bytes[6],md5bytes[7],md5bytes[8],md5bytes[9],md5bytes[10],md5bytes[11],
                        md5bytes[12],md5bytes[13],md5bytes[14],md5bytes[15]);
                Log.d(TAG,"devModelMd5 is "+devModelMd5);
            } catch (NoSuchAlgorithmException e) {

            }
        }
        return devModelMd5;
    }

    /**
     * Each of the six power methods runs one fixed client command that differs only in its suffix.
     * An IOException is printed and then dropped, so callers never learn that the command failed.
     */
    public static void PowerOnReader() {
        try {
            Shell.exec_cmd_forground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 @@CMD_CARDREADER_ON\"", 0);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Same as PowerOnReader, but sends the card reader off command.
     */
    public static void PowerOffReader(){
        try {
            Shell.exec_cmd_forground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 @@CMD_CARDREADER_OFF\"", 0);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public static void PowerOnFinger(){
        try {
            Shell.exec_cmd_forground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 @@CMD_FINGER_ON\"", 0);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public static void PowerOffFinger(){
        try {
            Shell.exec_cmd_forground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 @@CMD_FINGER_OFF\"", 0);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public static void PowerOnBarcode(){
        try {
            Shell.exec_cmd_forground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 @@CMD_BARCODE_ON\"", 0);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public static void PowerOffBarcode(){
        try {
            Shell.exec_cmd_forground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 @@CMD_BARCODE_OFF\"", 0);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * USB is the default. A model becomes SERIAL when its toString text contains "iDR420", which
     * matches both "iDR420" and "iDR420-1", or when the text equals "CI-14T" exactly. "CI-24T"
     * therefore stays USB.
     */
    public static ReaderType getReaderType()
    {
        ReaderType rdrType = ReaderType.USB;
        DeviceModel devModel = getDeviceModel();
        if (DeviceModel.toString(devModel).contains("iDR420") || DeviceModel.toString(devModel).equals("CI-14T"))
        {
            rdrType = ReaderType.SERIAL;
        }
        return rdrType;
    }

    /**
     * Only four models report dual cameras. UNKNOWN and every other model return false.
     */
    public static boolean isDualCamDevice()
    {
        boolean isDual = false;

        DeviceModel devModel = getDeviceModel();
        if (devModel.equals(DeviceModel.RK3288iDR710_D) ||
                devModel.equals(DeviceModel.RK3288DW) ||
                devModel.equals(DeviceModel.RK3288iDR700_Y2) ||
                devModel.equals(DeviceModel.RK3288iDR740))
        {
            isDual = true;
        }
        return isDual;
    }

}
