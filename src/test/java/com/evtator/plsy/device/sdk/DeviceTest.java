/*
 * Robolectric tests that drive the device layer through files written by Stubs: devinfo/model,
 * cpu_serial, term_sn and port_mode hold the device facts, and power commands are appended to
 * evtator_client.log. They check how DeviceInfo derives the model and the reader type from those
 * files, how the numeric lookups of the enums map values and fall back for numbers they don't
 * match, and that the enums survive a Parcel round trip. The remaining tests check the version
 * strings and open, write and read a UsbHid device over a named pipe.
 */
package com.evtator.plsy.device.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtator.idr.version.iDRVersion;
import com.evtator.plsy.device.serialcomm.CmdCodePC;
import com.evtator.plsy.device.serialcomm.CmdCodeT;
import com.evtator.plsy.reader.sdk.Stubs;
import com.evtator.plsy.reader.sdk.common.Common;
import com.evtator.plsy.reader.sdk.intf.IReader;
import com.evtator.plsy.reader.sdk.serial.SerialImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Device info, power switches, models and types, versions, the USB HID device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with no files, which missingSerialsGiveNull and the default-model
        // checks rely on.
        Stubs.reset();
    }

    private static void model(DeviceModel m) throws Exception {
        // The model file holds the enum's numeric value as ASCII decimal digits.
        Stubs.write("devinfo/model", String.valueOf(m.getValue()).getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void deviceInfoFollowsTheModel() throws Exception {
        // The serial is written with a trailing newline, which getCpuSerial is expected to drop.
        Stubs.write("devinfo/cpu_serial", "0123abcd\n".getBytes(StandardCharsets.US_ASCII));
        Stubs.write("devinfo/term_sn", "TSN-0001".getBytes(StandardCharsets.US_ASCII));
        assertEquals("0123abcd", DeviceInfo.getCpuSerial());
        assertEquals("TSN-0001", DeviceInfo.getTermSn());
        // The expected digests are fixed strings computed from these inputs, so changing the
        // serial or the model means changing these strings too.
        assertEquals("72c43357-78f81809-74ed45b3-ad2ac474", DeviceInfo.getTermSnMd5());

        // With no model file, the model is UNKNOWN, the device reader type is USB and the SDK
        // reader type is USBHID.
        assertEquals(DeviceModel.UNKNOWN, DeviceInfo.getDeviceModel());
        assertEquals("696b0310-73e74bf2-cb98e5ef-201d4aa3", DeviceInfo.getDevModelMd5());
        assertEquals(ReaderType.USB, DeviceInfo.getReaderType());
        assertEquals(com.evtator.plsy.reader.sdk.common.ReaderType.USBHID, Common.getReaderType());

        // Each call sees the newly written model, so one test can switch models step by step; the
        // model digest changes along with it.
        model(DeviceModel.RK3288iDR710_D);
        assertEquals(DeviceModel.RK3288iDR710_D, DeviceInfo.getDeviceModel());
        assertTrue(DeviceInfo.isDualCamDevice());
        assertEquals("de7991f5-e20c1c83-772a2638-e3dd0d46", DeviceInfo.getDevModelMd5());

        model(DeviceModel.CI_14T);
        assertFalse(DeviceInfo.isDualCamDevice());
        assertEquals(ReaderType.SERIAL, DeviceInfo.getReaderType());
        assertEquals(com.evtator.plsy.reader.sdk.common.ReaderType.SERIAL, Common.getReaderType());
        model(DeviceModel.iDR420_1);
        assertEquals(ReaderType.SERIAL, DeviceInfo.getReaderType());
        model(DeviceModel.iDR500_1);
        // The same model maps to USB in the device enum but to USBCCID in the SDK enum: the two
        // ReaderType enums are not interchangeable.
        assertEquals(com.evtator.plsy.reader.sdk.common.ReaderType.USBCCID, Common.getReaderType());
        assertEquals(ReaderType.USB, DeviceInfo.getReaderType());

        // Each switch returns 0 and writes its mode word into port_mode, which is trimmed before
        // comparing because it may end in a newline.
        assertEquals(0, DeviceInfo.USBToSerial());
        assertEquals("serial", new String(Stubs.read("devinfo/port_mode"), StandardCharsets.US_ASCII).trim());
        assertEquals(0, DeviceInfo.SerialToUSB());
        assertEquals("usb", new String(Stubs.read("devinfo/port_mode"), StandardCharsets.US_ASCII).trim());
    }

    @Test
    public void missingSerialsGiveNull() {
        // With the files absent, the serial and its digest come back as null, not as an empty
        // string or an exception.
        assertNull(DeviceInfo.getCpuSerial());
        assertNull(DeviceInfo.getTermSnMd5());
    }

    @Test
    public void powerSwitchesReachTheClient() throws Exception {
        DeviceInfo.PowerOnReader();
        DeviceInfo.PowerOffReader();
        DeviceInfo.PowerOnFinger();
        DeviceInfo.PowerOffFinger();
        DeviceInfo.PowerOnBarcode();
        DeviceInfo.PowerOffBarcode();
        // Each power call appends one line in call order, and the equal counts rule out extra
        // lines.
        String[] lines = new String(Stubs.read("evtator_client.log"), StandardCharsets.UTF_8).split("\n");
        String[] cmds = {"CARDREADER_ON", "CARDREADER_OFF", "FINGER_ON", "FINGER_OFF", "BARCODE_ON", "BARCODE_OFF"};
        assertEquals(cmds.length, lines.length);
        for (int i = 0; i < cmds.length; i++) {
            assertTrue(lines[i], lines[i].endsWith(" @@CMD_" + cmds[i]));
        }
    }

    /**
     * Writes the value, rewinds the parcel to position 0 so that createFromParcel reads from the
     * start, rebuilds the value and returns the parcel to the pool.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        value.writeToParcel(p, 0);
        p.setDataPosition(0);
        T back = creator.createFromParcel(p);
        p.recycle();
        return back;
    }

    @Test
    public void modelsTypesAndCommandCodes() {
        assertEquals(DeviceModel.RK3288iDR740, DeviceModel.valueOf(24));
        // A model value of 0 gives UNKNOWN.
        assertEquals(DeviceModel.UNKNOWN, DeviceModel.valueOf(0));
        // toString gives the hyphenated form, while getName can differ from the constant: CI_14T
        // is named "iDR600".
        assertEquals("iDR700-HHF", DeviceModel.toString(DeviceModel.iDR700_HHF));
        assertEquals("iDR600", DeviceModel.getName(DeviceModel.CI_14T));
        assertEquals("UNKNOWN", DeviceModel.getName(DeviceModel.UNKNOWN));
        assertEquals(DeviceModel.CI_24T, roundTrip(DeviceModel.CI_24T, DeviceModel.CREATOR));

        for (ReaderType t : new ReaderType[]{ReaderType.SERIAL, ReaderType.CCID, ReaderType.USB}) {
            assertEquals(t, ReaderType.valueOf(t.getValue()));
            assertEquals(t, roundTrip(t, ReaderType.CREATOR));
        }
        assertEquals(ReaderType.USB, ReaderType.valueOf(9));
        // valueOf(getValue()) must give back every constant, so no two SDK reader types may share
        // a value.
        for (com.evtator.plsy.reader.sdk.common.ReaderType t : com.evtator.plsy.reader.sdk.common.ReaderType.values()) {
            assertEquals(t, com.evtator.plsy.reader.sdk.common.ReaderType.valueOf(t.getValue()));
            assertEquals(t, roundTrip(t, com.evtator.plsy.reader.sdk.common.ReaderType.CREATOR));
        }
        assertEquals(com.evtator.plsy.reader.sdk.common.ReaderType.USBHID, com.evtator.plsy.reader.sdk.common.ReaderType.valueOf(7));

        assertEquals(CmdCodePC.face_compare, CmdCodePC.valueOf(0x02));
        // Codes the test does not map fall back to each enum's unknown constant instead of
        // failing.
        assertEquals(CmdCodePC.unknown, CmdCodePC.valueOf(0x03));
        assertEquals(CmdCodeT.rpt_face_image_multi, CmdCodeT.valueOf(0x05));
        assertEquals(CmdCodeT.unknown, CmdCodeT.valueOf(0x06));
        assertEquals(0x04, CmdCodeT.rpt_heartbeat.value());
    }

    @Test
    public void versions() {
        iDRVersion v = new iDRVersion();
        assertEquals("IDR-READER", v.getTerminalModel());
        assertEquals("0100", v.getMajorVersion());
        assertEquals("7709", v.getSvnRevision());
        assertEquals("20230519084304", v.getBuildTime());
        // The full version joins terminal model, major version and revision with hyphens.
        assertEquals("IDR-READER-0100-7709", v.getVersion());
        assertEquals(IReader.SDKVersion, new SerialImpl().getSDKVersion());
        assertEquals("V2.8.4", IReader.SDKVersion);
    }

    @Test
    public void usbHidWritesAndReadsBackThroughAFifo() throws Exception {
        File fifo = new File(Stubs.DIR, "hid.fifo");
        // A FIFO lets bytes written to the path be read back from the same path. The test needs a
        // mkfifo command that exits with 0.
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
        UsbHid hid = new UsbHid();
        byte[] buf = new byte[8];
        // Reading before open gives -2, as does writing after close.
        assertEquals(-2, hid.read(buf, 8));
        assertEquals(-1, hid.open(new File(Stubs.DIR, "missing").getPath(), 100, 100));
        assertEquals(0, hid.open(fifo.getPath(), 200, 200));
        // A null buffer gives -1001, and a buffer shorter than the requested length gives -1002.
        assertEquals(-1001, hid.write(null, 4));
        assertEquals(-1002, hid.write(new byte[2], 4));
        byte[] out = {1, 2, 3, 4};
        assertEquals(4, hid.write(out, 4));
        hid.setReadTimeout(100);
        hid.setWriteTimeout(100);
        // The read returns the 4 bytes written, even though the buffer holds 8. The next read
        // finds the pipe empty and returns 0 once the 100 ms timeout passes.
        assertEquals(4, hid.read(buf, 8));
        assertArrayEquals(out, java.util.Arrays.copyOf(buf, 4));
        assertEquals(0, hid.read(buf, 8));
        hid.close();
        assertEquals(-2, hid.write(out, 4));
    }
}
