/*
 * Drives SerialImpl, and once CommonReader directly, against the python reader process from Stubs
 * over a pseudo-terminal. Card contents are files under Stubs.CARD, and read modes are set through
 * Robolectric's system-property shadow. setUp empties the settings folder and starts a new device
 * process. Each test opens the port, usually through open(), then checks return codes and buffers.
 * tearDown restores the static Common.authWay, closes the port if the reader field is still set,
 * and stops the process.
 */
package com.evtator.plsy.reader.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.evtator.plsy.reader.sdk.common.AuthWay;
import com.evtator.plsy.reader.sdk.common.Common;
import com.evtator.plsy.reader.sdk.common.CommonReader;
import com.evtator.plsy.reader.sdk.common.Info;
import com.evtator.plsy.reader.sdk.common.ReaderLog;
import com.evtator.plsy.reader.sdk.frame.serial.SerialFrameImpl;
import com.evtator.plsy.reader.sdk.serial.SerialImpl;
import com.evtator.plsy.reader.sdk.transfer.common.TransferImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** SerialImpl on the serial reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SerialReaderTest {
    /**
     * Six 0xFF bytes, matching the key bytes that Stubs.putTypeACard writes into every sector
     * trailer.
     */
    private static final byte[] KEY = {-1, -1, -1, -1, -1, -1};
    private Stubs.SerialDevice device;
    /**
     * tearDown closes only the instance held here, so tests that close the port themselves set it
     * back to null, and throwaway instances are not stored.
     */
    private SerialImpl reader;

    @Before
    public void setUp() throws Exception {
        // reset runs before the process starts, so each test begins with only the SAM id and MCU
        // version files.
        Stubs.reset();
        device = new Stubs.SerialDevice();
    }

    @After
    public void tearDown() throws Exception {
        // authWay is static, so a test that changes it would otherwise affect every test that runs
        // after it.
        Common.authWay = AuthWay.BY_MCUVERSION;
        if (reader != null) {
            reader.SDT_ClosePort();
        }
        device.close();
    }

    /**
     * Opens with an explicit path and baud rate and fails the test at once if the version
     * handshake does not return 0.
     */
    private SerialImpl open() {
        reader = new SerialImpl();
        assertEquals(0, reader.SDT_OpenPort(device.path, 115200));
        return reader;
    }

    @Test
    public void opensAndClosesThePortWithTheVersionHandshake() {
        reader = new SerialImpl();
        // The port parameters are stored first, and the no-argument SDT_OpenPort uses them.
        reader.SDT_SetPortParam(device.path, 9600);
        assertEquals(device.path, reader.getPortName());
        assertEquals(0, reader.SDT_OpenPort());
        assertEquals(0, reader.SDT_ClosePort());
        assertEquals(0, reader.SDT_OpenPort(device.path, 115200));
        assertEquals(115200, reader.getBaudrate());
        // A path with no device behind it fails with -106.
        assertEquals(-106, new SerialImpl().SDT_OpenPort(new File(Stubs.DIR, "no-tty").getPath(), 115200));
    }

    @Test
    public void readerWithoutVersionIsRefused() throws Exception {
        // An empty MCU version file makes the handshake fail with -104.
        Stubs.write("card/mcu_version", new byte[0]);
        assertEquals(-104, new SerialImpl().SDT_OpenPort(device.path, 115200));
    }

    @Test
    public void readsAnIdCard() throws Exception {
        Stubs.putIdCard("王五", "110101199001011234", "北京");
        open();
        byte[] iin = new byte[4];
        assertEquals(0, reader.SDT_FindIDCard(iin));
        // Finding the card yields the first 4 bytes of the 8-byte serial, and selecting it yields
        // all 8.
        assertArrayEquals(Arrays.copyOf(Stubs.ID_SN, 4), iin);
        byte[] sn = new byte[8];
        assertEquals(0, reader.SDT_SelectIDCard(sn));
        assertArrayEquals(Stubs.ID_SN, sn);
        assertEquals(0, reader.RTN_Authenticate());
        // A positive result here is a byte count, not an error.
        assertEquals(8, reader.SDT_ReadIINSNDN(sn));
    }

    @Test
    public void noCardIsReported() {
        open();
        // After reset no card files exist, so each kind of read reports its own "no card" code.
        assertEquals(-19, reader.SDT_FindIDCard(new byte[4]));
        assertEquals(-19, reader.RTN_Authenticate());
        assertEquals(-8, reader.RTN_TypeASearch());
        assertEquals(-21, reader.RTN_ReadBaseMsg(new Info.IDCardInfo()));
    }

    @Test
    public void readsBaseMessagesFingerprintsAndNewAddress() throws Exception {
        byte[] text = Stubs.putIdCard("王五", "110101199001011234", "北京市朝阳区");
        Stubs.write("card/id_sn", new byte[]{9, 8, 7, 6, 5, 4, 3, 2});
        open();
        byte[] raw = new byte[1300];
        // The raw message has a 4-byte length header and then the 256 text bytes at offsets 4 to
        // 259. The buffer of 1300 covers 4 + 256 + 1024 = 1284 bytes.
        assertEquals(0, reader.SDT_ReadBaseMsg(raw));
        assertArrayEquals(text, Arrays.copyOfRange(raw, 4, 260));
        Info.IDCardInfo info = new Info.IDCardInfo();
        assertEquals(0, reader.RTN_ReadBaseMsg(info));
        assertEquals("王五", info.name);
        assertEquals("北京市朝阳区", info.address);
        assertEquals(102, info.photo.getWidth());

        byte[] rawFp = new byte[2400];
        assertEquals(0, reader.SDT_ReadBaseFPMsg(rawFp));
        // Bytes 4 and 5 hold the big-endian fingerprint length, 1024. The buffer of 2400 covers 6
        // + 256 + 1024 + 1024 = 2310 bytes.
        assertEquals(1024, (rawFp[4] & 0xFF) << 8 | (rawFp[5] & 0xFF));
        Info.IDCardInfo withFp = new Info.IDCardInfo();
        assertEquals(0, reader.RTN_ReadBaseFPMsg(withFp));
        assertArrayEquals(Stubs.fingerprints(), withFp.fpData);

        byte[] addr = new byte[284];
        // Four addresses of 35 UTF-16 characters each give 280 bytes, and the buffer has 4 bytes
        // to spare.
        assertEquals(280, reader.SDT_ReadNewAppMsg(addr));
        Info.MoreAddrInfo more = new Info.MoreAddrInfo();
        assertEquals(0, reader.RTN_ReadNewAppMsg(more));
        // Each address is padded with spaces to 35 characters, hence trim.
        assertEquals("重庆市渝中区", more.addr0.trim());
        assertEquals("深圳市南山区", more.addr3.trim());
        new File(Stubs.CARD, "id_newaddr").delete();
        // Without the address file the read returns 0 bytes instead of an error.
        assertEquals(0, reader.SDT_ReadNewAppMsg(addr));
    }

    @Test
    public void cachesPerCard() throws Exception {
        Stubs.putIdCard("赵六", "110101199001011234", "北京");
        Stubs.write("card/id_sn", new byte[]{7, 7, 7, 7, 1, 1, 1, 1});
        open();
        Info.IDCardInfo info = new Info.IDCardInfo();
        assertEquals(0, reader.RTN_ReadBaseMsg(info));
        // The text changes but id_sn stays the same, so the next read must come from the cache.
        Stubs.write("card/id_text", Stubs.residentText("钱七", "110101199001011234", "北京"));
        assertEquals(0, reader.RTN_ReadBaseMsg(info));
        assertEquals("the same card comes from the cache", "赵六", info.name);

        reader.setUsingCache(false);
        assertEquals(0, reader.RTN_ReadBaseMsg(info));
        assertEquals("钱七", info.name);
        reader.setUsingCache(true);

        // A new serial number counts as a new card and forces a real read.
        Stubs.write("card/id_sn", new byte[]{7, 7, 7, 7, 2, 2, 2, 2});
        assertEquals(0, reader.RTN_ReadBaseMsg(info));
        assertEquals("a new card is read again", "钱七", info.name);

        // A fingerprint read in between makes the next base read fetch the changed text.
        assertEquals(0, reader.RTN_ReadBaseFPMsg(info));
        Stubs.write("card/id_text", Stubs.residentText("孙八", "110101199001011234", "北京"));
        assertEquals(0, reader.RTN_ReadBaseMsg(info));
        assertEquals("reading fingerprints cleared the base cache", "孙八", info.name);
    }

    @Test
    public void samModuleAndPsamCard() throws Exception {
        Stubs.write("card/psam_atr", new byte[]{0x3B, 0x6C, 0x00, 0x02});
        open();
        assertEquals(0, reader.SDT_GetSAMStatus());
        byte[] id = new byte[16];
        // The SAM id is returned as 16 raw bytes, and the count is the return value.
        assertEquals(16, reader.SDT_GetSAMID(id));
        assertArrayEquals(Stubs.SAM_ID, id);
        Info.SAMIDInfo samid = new Info.SAMIDInfo();
        assertEquals(0, reader.SDT_GetSAMIDToStr(samid));
        assertEquals("05.13-67305985-0134678021-0202050057", samid.SAMID);
        assertEquals(0, reader.RTN_SetSAMPower(1));
        // Power argument 2 is refused with -10, while 1 is accepted.
        assertEquals(-10, reader.RTN_SetSAMPower(2));

        byte[] atr = new byte[32];
        // The return value is the ATR length, 4 bytes from psam_atr.
        assertEquals(4, reader.RTN_PSAMCard_ATRS((byte) 1, (byte) 0, (byte) 0, atr));
        assertArrayEquals(new byte[]{0x3B, 0x6C, 0x00, 0x02}, Arrays.copyOf(atr, 4));
        byte[] resp = new byte[32];
        byte[] cmd = {0x00, (byte) 0x84, 0x00, 0x00, 0x08};
        // The device echoes the 5-byte command and appends the status 90 00, so 5 + 2 = 7.
        assertEquals(7, reader.RTN_PSAMCard_SendCmd(cmd, cmd.length, resp, 0));
        assertArrayEquals(new byte[]{0x00, (byte) 0x84, 0x00, 0x00, 0x08, (byte) 0x90, 0x00}, Arrays.copyOf(resp, 7));
        assertEquals(0, reader.RTN_PSAMCard_PowerOff());

        new File(Stubs.CARD, "sam_id").delete();
        // Without a SAM id file the status check fails with -7.
        assertEquals(-7, reader.SDT_GetSAMStatus());
    }

    @Test
    public void typeACardNumbersVersionAndField() throws Exception {
        Stubs.putTypeACard();
        Stubs.putIdCard("王五", "110101199001011234", "北京");
        open();
        // 1 means a Type A card was found, while -8 earlier meant none.
        assertEquals(1, reader.RTN_TypeASearch());
        byte[] cid = new byte[16];
        assertEquals(4, reader.RTN_TypeAReadCID(cid));
        assertArrayEquals(Stubs.UID, Arrays.copyOf(cid, 4));
        byte[] bcid = new byte[16];
        assertEquals(8, reader.RTN_TypeAReadBCardCID(bcid));
        assertArrayEquals(Stubs.ID_SN, Arrays.copyOf(bcid, 8));
        byte[] ver = new byte[32];
        // The 8-byte ASCII version from mcu_version is copied into the buffer.
        assertEquals(8, reader.RTN_TypeAGetMcuVersion(ver));
        assertEquals("MCU-V1.2", new String(ver, 0, 8, StandardCharsets.US_ASCII));
        assertEquals(0, reader.RTN_TypeACloseFieldStrength());
    }

    @Test
    public void cpuCardApduInOneFrameAndSeveral() throws Exception {
        Stubs.putTypeACard();
        open();
        assertEquals(0, reader.RTN_TypeACpuActive());
        byte[] select = {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x3F, 0x00};
        byte[] resp = new byte[256];
        // The 7 echoed bytes plus 90 00 give 9.
        assertEquals(9, reader.RTN_TypeACpuAPDU(select, resp));
        assertArrayEquals(select, Arrays.copyOf(resp, 7));
        assertEquals((byte) 0x90, resp[7]);

        byte[] longApdu = new byte[120];
        for (int i = 0; i < longApdu.length; i++) {
            longApdu[i] = (byte) i;
        }
        // A 120-byte APDU is echoed with 90 00, giving 122 bytes, while 262 bytes are refused with
        // -11.
        assertEquals(122, reader.RTN_TypeACpuAPDU(longApdu, resp));
        assertArrayEquals(longApdu, Arrays.copyOf(resp, 120));
        assertEquals(-11, reader.RTN_TypeACpuAPDU(new byte[262], resp));
        assertEquals(0, reader.RTN_TypeACpuDeactive());
    }

    @Test
    public void mifareAndUltralightBlocks() throws Exception {
        Stubs.putTypeACard();
        open();
        byte[] data = new byte[16];
        Arrays.fill(data, (byte) 0x5A);
        // Sector 1, block 2, key type 0x60. The read with 0x61 also succeeds because both keys in
        // the trailer are all 0xFF.
        assertEquals(0, reader.RTN_TypeAWriteBlockEncy((byte) 1, (byte) 2, (byte) 0x60, KEY, data));
        byte[] back = new byte[16];
        assertEquals(16, reader.RTN_TypeAReadBlockEncy((byte) 1, (byte) 2, (byte) 0x61, KEY, back));
        assertArrayEquals(data, back);
        // A key that differs from the stored 0xFF keys fails with -26.
        assertEquals(-26, reader.RTN_TypeAReadBlockEncy((byte) 1, (byte) 2, (byte) 0x60, new byte[6], back));

        // Sector 16 lies outside 0 to 15 (-100), block 4 lies outside 0 to 3 (-101), and key type
        // 0x62 is neither 0x60 nor 0x61 (-102).
        assertEquals(-100, reader.RTN_TypeAReadBlockEncy((byte) 16, (byte) 0, (byte) 0x60, KEY, back));
        assertEquals(-101, reader.RTN_TypeAWriteBlockEncy((byte) 1, (byte) 4, (byte) 0x60, KEY, data));
        assertEquals(-102, reader.RTN_TypeAReadBlockEncy((byte) 1, (byte) 0, (byte) 0x62, KEY, back));
        assertEquals(-15, reader.RTN_TypeAReadBlock((byte) 1, (byte) 0, back));

        assertEquals(0, reader.RTN_TypeAWriteUltraLightCard((byte) 4, new byte[]{9, 8, 7, 6}));
        byte[] pages = new byte[16];
        assertEquals(16, reader.RTN_TypeAReadUltraLightCard((byte) 4, pages));
        // The read starts at page 4 and returns 16 bytes. Page 4 now holds 9 8 7 6, and page 5
        // still holds bytes 20 to 23, since byte i of the area is i.
        assertArrayEquals(new byte[]{9, 8, 7, 6, 20, 21, 22, 23}, Arrays.copyOf(pages, 8));
        // Writing page 0 is refused with -101. Reading from page 15 would need bytes 60 to 75 of
        // the 64-byte area and fails with -9.
        assertEquals(-101, reader.RTN_TypeAWriteUltraLightCard((byte) 0, new byte[4]));
        assertEquals(-9, reader.RTN_TypeAReadUltraLightCard((byte) 15, pages));
    }

    @Test
    public void beeperLightsSettingsAndPushedMessage() throws Exception {
        // The three capability bytes come back little-endian as 0x019AC3.
        Stubs.write("card/capabilities", new byte[]{(byte) 0xC3, (byte) 0x9A, 0x01});
        Stubs.putIdCard("周九", "110101199001011234", "北京");
        open();
        assertEquals(0, reader.RTN_TypeABeepLed(0x85, 0x00, 0));
        assertEquals(0, reader.SDT_TypeBBeepLed(0x85, 0x00, 10));
        assertEquals(0, reader.RTN_TypeABeepLedNostop(1, 10, 0, 0, 1, 5));
        assertEquals(0, reader.RTN_SetTransmissionChannel(true));
        assertEquals(0x019AC3, reader.RTN_TypeAGetDevCapabilities());
        assertEquals(0, reader.RTN_PauseReadcard());
        // The return value is the interval that was set.
        assertEquals(20, reader.setReadPackInterval(20));
        // The device sends the card's base message unasked, and RTN_GetBaseMsg decodes it without
        // issuing a read.
        device.push();
        Info.IDCardInfo info = new Info.IDCardInfo();
        assertEquals(0, reader.RTN_GetBaseMsg(info));
        assertEquals("周九", info.name);
    }

    @Test
    public void programCodeIsSetAndChecked() throws Exception {
        // This local shadows the field, so tearDown does not close this reader, and the frame is
        // closed by hand at the end.
        CommonReader reader = new CommonReader();
        SerialFrameImpl frame = new SerialFrameImpl();
        reader.setFrame(frame);
        assertEquals(0, frame.open(device.path, 115200));
        byte[] code = "PROGCODE".getBytes(StandardCharsets.US_ASCII);
        // Before any code is set, the read fails with -28.
        assertEquals(-28, reader.typeAGetProgramCode(new byte[16]));
        assertEquals(0, reader.typeASetProgramCode(code));
        byte[] stored = new byte[16];
        // The 8-byte code comes back as 16 bytes identical to the stored file.
        assertEquals(16, reader.typeAGetProgramCode(stored));
        assertArrayEquals(stored, Stubs.read("card/program_code"));
        assertEquals(0, reader.typeACheckProgramCode(code));
        assertEquals(-108, reader.typeACheckProgramCode("OTHERCOD".getBytes(StandardCharsets.US_ASCII)));
        // A 4-byte code is refused with -17.
        assertEquals(-17, reader.typeASetProgramCode(new byte[4]));
        frame.close();
    }

    @Test
    public void readModeZeroSearchesButRefusesTheChannel() throws Exception {
        ShadowSystemProperties.override("persist.readcard_mode", "0");
        Stubs.putTypeACard();
        open();
        assertEquals(1, reader.RTN_TypeASearch());
        // In mode 0 the card search works, but the channel switch is refused with -15.
        assertEquals(-15, reader.RTN_SetTransmissionChannel(false));
        assertEquals(0, reader.RTN_SetSAMPower(0));
    }

    @Test
    public void readModeThreeUsesTheServicePathAndNativeNumber() throws Exception {
        ShadowSystemProperties.override("persist.readcard_mode", "3");
        Stubs.putTypeACard();
        // The version file is empty, yet opening succeeds below, so in mode 3 the handshake does
        // not use it.
        Stubs.write("card/mcu_version", new byte[0]);
        Stubs.putIdCard("吴十", "110101199001011234", "北京");
        // A second device process is started for this path, and SerialImpl opens it in this mode
        // instead of the given tty.
        try (Stubs.SerialDevice service = new Stubs.SerialDevice("/tmp/sam_client_sp")) {
            reader = new SerialImpl();
            assertEquals(0, reader.SDT_OpenPort("/dev/ttyS4", 115200));
            assertEquals(0, reader.RTN_Authenticate());
            byte[] ver = new byte[8];
            assertEquals(0, reader.RTN_TypeAGetMcuVersion(ver));
            assertEquals("rm3", new String(ver, 0, 3, StandardCharsets.US_ASCII));
            // In this mode the search returns -15, yet reading the CID still returns the 4 UID
            // bytes.
            assertEquals(-15, reader.RTN_TypeASearch());
            byte[] cid = new byte[8];
            assertEquals(4, reader.RTN_TypeAReadCID(cid));
            assertArrayEquals(Stubs.UID, Arrays.copyOf(cid, 4));
            assertEquals(-15, reader.RTN_SetSAMPower(1));
            assertEquals(-15, reader.RTN_SetTransmissionChannel(true));
            reader.SDT_ClosePort();
            // The port is already closed, so the field is cleared to keep tearDown from closing it
            // a second time.
            reader = null;
        }
    }

    @Test
    public void readModeTwoNeedsTheLicenceStatus() {
        ShadowSystemProperties.override("persist.readcard_mode", "2");
        SerialImpl r = new SerialImpl();
        byte[] ver = new byte[8];
        // The version query succeeds here even before any port is open, and reports the mode as
        // "rm2".
        assertEquals(0, r.RTN_TypeAGetMcuVersion(ver));
        assertEquals("rm2", new String(ver, 0, 3, StandardCharsets.US_ASCII));
        assertEquals(-15, r.RTN_TypeAReadCID(ver));
        // The open result depends on SAM.csqw.auth: -401 when it is unset, -507 for "-404" and
        // -403 for "-3".
        assertEquals(-401, r.SDT_OpenPort(device.path, 115200));
        ShadowSystemProperties.override("SAM.csqw.auth", "-404");
        assertEquals(-507, r.SDT_OpenPort(device.path, 115200));
        ShadowSystemProperties.override("SAM.csqw.auth", "-3");
        assertEquals(-403, r.SDT_OpenPort(device.path, 115200));
    }

    @Test
    public void unknownReadModeIsRefusedAndAnUnreadableOneKeepsTheDefault() {
        ShadowSystemProperties.override("persist.readcard_mode", "7");
        // Mode 7 is refused with -500. The unreadable value "unknown" keeps the default mode, in
        // which the channel switch succeeds.
        assertEquals(-500, new SerialImpl().SDT_OpenPort(device.path, 115200));
        ShadowSystemProperties.override("persist.readcard_mode", "unknown");
        open();
        assertEquals(0, reader.RTN_SetTransmissionChannel(true));
    }

    @Test
    public void deviceModelAndSamIdAuthorisationRefuse() {
        Common.authWay = AuthWay.BY_DEVMODEL;
        // Device-model authorisation fails with -103 and SAM-id authorisation with -105, and
        // tearDown restores BY_MCUVERSION.
        assertEquals(-103, new SerialImpl().SDT_OpenPort(device.path, 115200));
        Common.authWay = AuthWay.BY_SAMID;
        reader = new SerialImpl();
        assertEquals(-105, reader.SDT_OpenPort(device.path, 115200));
    }

    @Test
    public void debugLogging() throws Exception {
        new File("/sdcard").mkdirs();
        open();
        // One second of slack allows for coarse file modification times.
        long before = System.currentTimeMillis() - 1000;
        reader.setDebug(true);
        reader.writeLog("reader log line\n");
        // Closing the singleton's file makes the line readable on disk before the search.
        ReaderLog.getInstance().closeFile();
        File[] logs = new File("/sdcard").listFiles((d, n) -> n.startsWith("serialReader.log_"));
        boolean found = false;
        for (File f : logs) {
            if (f.lastModified() >= before
                    && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("reader log line")) {
                found = true;
            }
        }
        assertTrue(found);
        reader.setDebug(false);
        // The requested length 5 exceeds the 2-byte array, and only the 2 bytes are printed, each
        // followed by a space.
        assertEquals("0A FF ", ReaderLog.toHexString(new byte[]{0x0A, (byte) 0xFF}, 5));

        TransferImpl trans = new TransferImpl();
        trans.setDebug(true);
        // printBytes writes to the Android log under the tag TransferImpl, which ShadowLog
        // captures, with lowercase hex and no separators.
        trans.printBytes("tag", new byte[]{1, (byte) 0xAB}, 2);
        assertNotEquals(0, ShadowLog.getLogsForTag("TransferImpl").size());
        assertEquals("tag(2) : 01ab", ShadowLog.getLogsForTag("TransferImpl").get(0).msg);
    }
}
