/*
 * Tests CCIDImpl on top of CCIDReader's native calls, with the card state set up through Stubs
 * files such as card/mcu_version and card/typea_uid. Each test resets Stubs, and tearDown restores
 * the static authWay and closes the port and the SAM, so no state carries over. They cover opening
 * and authorisation refusals, ID card reads in order, the SAM module and PSAM slot, CPU card
 * APDUs, MIFARE block, value and key operations, and argument checks that fail without an open
 * port.
 */
package com.evtator.plsy.reader.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evtator.plsy.reader.sdk.ccid.CCIDImpl;
import com.evtator.plsy.reader.sdk.ccid.CCIDReader;
import com.evtator.plsy.reader.sdk.common.AuthWay;
import com.evtator.plsy.reader.sdk.common.Common;
import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.Info;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** CCIDImpl on the CCID library stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CCIDImplTest {
    /**
     * Six 0xFF bytes: the key the test card accepts until WriteControl sets a new key A.
     */
    private static final byte[] KEY = {-1, -1, -1, -1, -1, -1};
    private final CCIDImpl reader = new CCIDImpl();

    @Before
    public void setUp() throws Exception {
        Stubs.reset();
    }

    @After
    public void tearDown() {
        // authWay is static and shared by all tests, so a test that switches it must not affect
        // the next one. The close calls run even when nothing is open, and their results are
        // ignored.
        Common.authWay = AuthWay.BY_MCUVERSION;
        reader.SDT_ClosePort();
        reader.RTN_CloseSAM();
    }

    @Test
    public void opensTheNamedReaderAfterItsVersion() throws Exception {
        // Before SDT_OpenPort, card calls report the connect error.
        assertEquals(ErrorCode.ErrCodeCCID_E_SCARD_CONNECT, reader.RTN_TypeASearch());
        assertEquals(ErrorCode.ErrCodeCCID_E_NAME_NOT_MATCH, CCIDReader.findAndOpenReader("Other Reader 00 00"));
        assertEquals(0, reader.SDT_OpenPort());
        byte[] ver = new byte[32];
        assertEquals(8, reader.RTN_TypeAGetMcuVersion(ver));
        assertEquals("MCU-V1.2", new String(ver, 0, 8, StandardCharsets.US_ASCII));
        assertEquals(0, reader.SDT_ClosePort());
        // A second close reports SCARD_DISCONNECT instead of succeeding again.
        assertEquals(ErrorCode.ErrCodeCCID_E_SCARD_DISCONNECT, reader.SDT_ClosePort());
    }

    @Test
    public void authorisationRefusals() throws Exception {
        // An empty MCU version makes open refuse with -104. Under BY_DEVMODEL, with no model
        // written, it refuses with -103.
        Stubs.write("card/mcu_version", new byte[0]);
        assertEquals(-104, reader.SDT_OpenPort());
        Common.authWay = AuthWay.BY_DEVMODEL;
        assertEquals(-103, reader.SDT_OpenPort());
    }

    @Test
    public void readsAnIdCardAndItsMessages() throws Exception {
        Stubs.putIdCard("郑一", "110101199001011234", "杭州市西湖区");
        // The steps run in order: open, authenticate, find, select, then read.
        assertEquals(0, reader.SDT_OpenPort());
        assertEquals(0, reader.RTN_Authenticate());
        byte[] iin = new byte[4];
        assertEquals(0, reader.SDT_FindIDCard(iin));
        byte[] sn = new byte[8];
        assertEquals(0, reader.SDT_SelectIDCard(sn));
        assertEquals(8, reader.SDT_ReadIINSNDN(sn));
        assertArrayEquals(Stubs.ID_SN, sn);
        // The SDT_ reads fill raw caller buffers, while the RTN_ reads decode into Info objects.
        byte[] raw = new byte[1300];
        assertEquals(0, reader.SDT_ReadBaseMsg(raw));
        Info.IDCardInfo info = new Info.IDCardInfo();
        assertEquals(0, reader.RTN_ReadBaseMsg(info));
        assertEquals("郑一", info.name);
        assertEquals("杭州市西湖区", info.address);
        assertEquals(0, reader.SDT_ReadBaseFPMsg(new byte[2400]));
        Info.IDCardInfo withFp = new Info.IDCardInfo();
        assertEquals(0, reader.RTN_ReadBaseFPMsg(withFp));
        assertArrayEquals(Stubs.fingerprints(), withFp.fpData);
        assertEquals(0, reader.SDT_ReadNewAppMsg(new byte[284]));
        Info.MoreAddrInfo more = new Info.MoreAddrInfo();
        assertEquals(0, reader.RTN_ReadNewAppMsg(more));
        assertEquals("上海市浦东新区", more.addr1.trim());
    }

    @Test
    public void noIdCardIsNotParsed() {
        assertEquals(0, reader.SDT_OpenPort());
        // With no ID card present, authenticate gives -19 and each read gives -21, and the Info
        // object is left untouched.
        assertEquals(-19, reader.RTN_Authenticate());
        Info.IDCardInfo info = new Info.IDCardInfo();
        assertEquals(-21, reader.RTN_ReadBaseMsg(info));
        assertNull(info.name);
        assertEquals(-21, reader.RTN_ReadBaseFPMsg(info));
        assertEquals(-21, reader.RTN_ReadNewAppMsg(new Info.MoreAddrInfo()));
    }

    @Test
    public void samModuleAndPsamReader() {
        assertEquals(0, reader.SDT_OpenPort());
        assertEquals(0, reader.SDT_GetSAMStatus());
        byte[] id = new byte[16];
        assertEquals(16, reader.SDT_GetSAMID(id));
        Info.SAMIDInfo samid = new Info.SAMIDInfo();
        assertEquals(0, reader.SDT_GetSAMIDToStr(samid));
        assertEquals("05.13-67305985-0134678021-0202050057", samid.SAMID);
        // The SAM ID string is compared as a fixed value built from the 16 raw bytes.
        assertEquals(0, reader.RTN_SetSAMPower(1));

        // The PSAM slot has its own open: sending before RTN_OpenSAM reports the connect error
        // even though the main port is open.
        assertEquals(ErrorCode.ErrCodeCCID_E_SCARD_CONNECT, reader.RTN_PSAMCard_SendCmd(new byte[2], 2, new byte[8], 8));
        assertEquals(0, reader.RTN_OpenSAM());
        assertEquals(0, reader.RTN_ResetSAM());
        assertEquals(0, reader.RTN_PSAMCard_ATRS((byte) 1, (byte) 0, (byte) 0, new byte[32]));
        byte[] cmd = {0x00, (byte) 0x84, 0x00, 0x00, 0x04};
        byte[] resp = new byte[16];
        // The 5-byte command comes back followed by 0x90 0x00, so 7 bytes.
        assertEquals(7, reader.RTN_PSAMCard_SendCmd(cmd, cmd.length, resp, resp.length));
        assertArrayEquals(new byte[]{0x00, (byte) 0x84, 0x00, 0x00, 0x04, (byte) 0x90, 0x00}, Arrays.copyOf(resp, 7));
        assertEquals(0, reader.RTN_PSAMCard_PowerOff());
        // After PowerOff, CloseSAM reports SCARD_DISCONNECT.
        assertEquals(ErrorCode.ErrCodeCCID_E_SCARD_DISCONNECT, reader.RTN_CloseSAM());
    }

    @Test
    public void typeAAndCpuCard() throws Exception {
        Stubs.putTypeACard();
        assertEquals(0, reader.SDT_OpenPort());
        assertEquals(0, reader.RTN_TypeASearch());
        byte[] cid = new byte[8];
        // The CID length of 4 matches Stubs.UID.
        assertEquals(4, reader.RTN_TypeAReadCID(cid));
        assertArrayEquals(Stubs.UID, Arrays.copyOf(cid, 4));
        assertEquals(0, reader.RTN_TypeACpuActive());
        byte[] apdu = {0x00, (byte) 0xB0, 0x00, 0x00, 0x10};
        byte[] resp = new byte[64];
        assertEquals(7, reader.RTN_TypeACpuAPDU(apdu, resp));
        assertEquals((byte) 0x90, resp[5]);
        assertEquals(0, reader.RTN_TypeACpuDeactive());
        assertEquals(0, reader.RTN_TypeACloseFieldStrength());
        assertEquals(0, reader.RTN_TypeASetMcuSleep());
        // Deleting the UID file takes the card away, and the search then gives -8.
        new java.io.File(Stubs.CARD, "typea_uid").delete();
        assertEquals(-8, reader.RTN_TypeASearch());
    }

    @Test
    public void mifareBlocksValuesAndKeys() throws Exception {
        Stubs.putTypeACard();
        assertEquals(0, reader.SDT_OpenPort());
        byte[] data = new byte[16];
        Arrays.fill(data, (byte) 0x33);
        // The Ency calls pass a key on each call: writing with key type 0x60 and reading with
        // 0x61, both using KEY.
        assertEquals(0, reader.RTN_TypeAWriteBlockEncy((byte) 2, (byte) 1, (byte) 0x60, KEY, data));
        byte[] back = new byte[16];
        assertEquals(0, reader.RTN_TypeAReadBlockEncy((byte) 2, (byte) 1, (byte) 0x61, KEY, back));
        assertArrayEquals(data, back);

        // A plain read of sector 3 before any auth gives -9. After RTN_TypeAAuth, the plain write
        // and read succeed, so the auth lasts across calls.
        assertEquals(-9, reader.RTN_TypeAReadBlock((byte) 3, (byte) 0, back));
        assertEquals(0, reader.RTN_TypeAAuth((byte) 3, (byte) 0, (byte) 0x60, KEY));
        assertEquals(0, reader.RTN_TypeAWriteBlock((byte) 3, (byte) 0, data));
        assertEquals(0, reader.RTN_TypeAReadBlock((byte) 3, (byte) 0, back));
        assertArrayEquals(data, back);

        assertEquals(0, reader.RTN_TypeAWriteValue((byte) 3, (byte) 1, new byte[]{100, 0, 0, 0}));
        assertEquals(0, reader.RTN_TypeAChangeValue((byte) 3, (byte) 1, (byte) 0xC1, new byte[]{5, 0, 0, 0}));
        byte[] value = new byte[4];
        assertEquals(0, reader.RTN_TypeAReadValue((byte) 3, (byte) 1, value));
        assertEquals(105, value[0]);
        assertEquals(0, reader.RTN_TypeAChangeValue((byte) 3, (byte) 1, (byte) 0xC0, new byte[]{10, 0, 0, 0}));
        assertEquals(0, reader.RTN_TypeATransferResume((byte) 3, (byte) 2, (byte) 0xC0));
        assertEquals(0, reader.RTN_TypeAReadValue((byte) 3, (byte) 2, value));
        assertEquals(95, value[0]);
        // Block 0 holds 0x33 data, not a value, so reading it as a value gives -9.
        assertEquals(-9, reader.RTN_TypeAReadValue((byte) 3, (byte) 0, value));

        byte[] newKeyA = {1, 2, 3, 4, 5, 6};
        // Writes the sector trailer with newKeyA as key A and KEY as key B. Afterwards the old key
        // A is refused, while the new key A and key B with KEY (0x61) both work.
        assertEquals(0, reader.RTN_TypeAWriteControl((byte) 3, (byte) 3, newKeyA, KEY,
                new byte[]{(byte) 0xFF, 0x07, (byte) 0x80, 0x69}));
        assertEquals(-9, reader.RTN_TypeAAuth((byte) 3, (byte) 0, (byte) 0x60, KEY));
        assertEquals(0, reader.RTN_TypeAAuth((byte) 3, (byte) 0, (byte) 0x60, newKeyA));
        assertEquals(0, reader.RTN_TypeAAuth((byte) 3, (byte) 0, (byte) 0x61, KEY));

        assertEquals(0, reader.RTN_TypeAWriteUltraLightCard((byte) 5, new byte[]{4, 3, 2, 1}));
        byte[] pages = new byte[16];
        assertEquals(0, reader.RTN_TypeAReadUltraLightCard((byte) 5, pages));
        // Only the four written bytes and the byte after them are compared.
        assertArrayEquals(new byte[]{4, 3, 2, 1, 24}, Arrays.copyOf(pages, 5));
    }

    @Test
    public void sectorBlockKeyAndCodeChecks() {
        byte[] buf = new byte[16];
        assertEquals(-101, reader.RTN_TypeAReadBlockEncy((byte) 64, (byte) 0, (byte) 0x60, KEY, buf));
        assertEquals(-101, reader.RTN_TypeAWriteBlockEncy((byte) 1, (byte) 4, (byte) 0x60, KEY, buf));
        assertEquals(-102, reader.RTN_TypeAAuth((byte) 1, (byte) 0, (byte) 0x62, KEY));
        assertEquals(-101, reader.RTN_TypeAReadBlock((byte) 64, (byte) 0, buf));
        assertEquals(-101, reader.RTN_TypeAReadValue((byte) 16, (byte) 0, buf));
        assertEquals(-102, reader.RTN_TypeAChangeValue((byte) 1, (byte) 0, (byte) 0xC2, buf));
        assertEquals(-102, reader.RTN_TypeATransferResume((byte) 1, (byte) 0, (byte) 0xB0));
        assertEquals(-101, reader.RTN_TypeAWriteControl((byte) 16, (byte) 3, KEY, KEY, buf));
    }
}
