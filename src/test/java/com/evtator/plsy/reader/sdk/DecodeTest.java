/*
 * Checks the decoding layer on byte arrays built by Stubs, with no serial device involved. Each
 * test builds input with Stubs.utf16 or Stubs.baseMsg and passes it to SerialImpl.DecodeBaseMsg,
 * Common.DecodeBaseFPMsg, Common.RTN_DecodeBaseMsg, Common.ParseBaseData or
 * DecodePhoto.RTN_DecodeWlt. It then checks the fields of Info.IDCardInfo or the Bitmap. The
 * Robolectric runner provides the Android Bitmap class outside a device.
 */
package com.evtator.plsy.reader.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.evtator.plsy.reader.sdk.common.Common;
import com.evtator.plsy.reader.sdk.common.Info;
import com.evtator.plsy.reader.sdk.dewlt.DecodePhoto;
import com.evtator.plsy.reader.sdk.serial.SerialImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Decoding base messages and photos without a reader. */
@RunWith(RobolectricTestRunner.class)
public class DecodeTest {

    @Test
    public void decodesResidentCardWithAndWithoutFingerprints() {
        // The expected address drops the inner space as well as the padding to 35 characters, so
        // the decoder removes spaces throughout the field, not only at its end.
        byte[] text = Stubs.residentText("张三", "110101199001011234", "北京市东城区 一号");
        // The two parts get a 4-byte header with big-endian lengths 256 (128 UTF-16 characters of
        // text) and 1024 (photo), followed by both parts.
        Info.IDCardInfo info = new SerialImpl().DecodeBaseMsg(Stubs.baseMsg(text, Stubs.photo()));
        assertEquals("张三", info.name);
        assertEquals("男", info.gender);
        assertEquals("汉", info.nation);
        assertEquals("Han", info.nationEn);
        assertEquals("01", info.nation_code);
        assertEquals("19900101", info.birthday);
        assertEquals("北京市东城区一号", info.address);
        assertEquals("110101199001011234", info.id);
        assertEquals("北京市公安局", info.agency);
        assertEquals("20400101", info.expireEnd);
        // residentText leaves its trailing 18 characters blank, and for that layout the decoder
        // reports 'C'.
        assertEquals('C', info.cardType);
        assertEquals(102, info.photo.getWidth());
        // The message has only two parts, so no fingerprint block exists and fpData keeps its null
        // default.
        assertNull(info.fpData);

        byte[] fp = Stubs.fingerprints();
        // With a third 1024-byte part the header grows to 6 bytes, and DecodeBaseFPMsg copies that
        // part into fpData.
        Info.IDCardInfo withFp = Common.DecodeBaseFPMsg(Stubs.baseMsg(text, Stubs.photo(), fp));
        assertEquals("张三", withFp.name);
        assertArrayEquals(fp, withFp.fpData);
    }

    @Test
    public void nationNamesFollowTheirCodes() {
        // Code "56" is the last entry of both 56-entry tables, while "99" lies outside them and
        // gets the fallback name.
        assertEquals(56, Info.mStrNationList.length);
        assertEquals(56, Info.mStrNationEnList.length);
        byte[] text = Stubs.utf16("李四", 15, "2", 1, "56", 2, "", 114);
        Info.IDCardInfo info = new Info.IDCardInfo();
        Common.RTN_DecodeBaseMsg(text, info);
        assertEquals("基诺", info.nation);
        assertEquals("Jino", info.nationEn);
        assertEquals("女", info.gender);

        // The same info object is reused, so the nation field must be overwritten by the second
        // decode.
        text = Stubs.utf16("李四", 15, "2", 1, "99", 2, "", 114);
        Common.RTN_DecodeBaseMsg(text, info);
        assertEquals("其他", info.nation);
    }

    @Test
    public void decodesForeignPermanentResidentCard() {
        // The field widths sum to 128 characters, which puts the type character 'I' at character
        // 124, the same slot the residence card uses.
        byte[] text = Stubs.utf16("SMITH JOHN", 60, "1", 1, "USA110090101001", 15, "USA", 3, "约翰", 15,
                "20200101", 8, "20300101", 8, "19800101", 8, "02", 2, "1100", 4, "I", 1, "", 3);
        Info.IDCardInfo info = new Info.IDCardInfo();
        Common.RTN_DecodeBaseMsg(text, info);
        assertEquals('I', info.cardType);
        assertEquals("SMITH JOHN", info.englishName);
        // On this layout gender "1" decodes to the bilingual form.
        assertEquals("男/M", info.gender);
        assertEquals("USA110090101001", info.id);
        assertEquals("USA", info.nation);
        assertEquals("约翰", info.name);
        assertEquals("19800101", info.birthday);
        assertEquals("02", info.ver);
        assertEquals("1100", info.agencyCode);
    }

    @Test
    public void decodesResidenceCardByTypeOrNumber() {
        Object[] fields = {"陈大文", 15, "1", 1, "", 2, "19850505", 8, "香港", 35, "810000198505051234", 18,
                "公安部出入境管理局", 15, "20200101", 8, "20250101", 8, "H01234567", 9, "01", 2, "", 3};
        // The residence fields take 124 characters, and the type character "J" completes the 128.
        byte[] withType = Stubs.utf16(concat(fields, new Object[]{"J", 1, "", 3}));
        Info.IDCardInfo info = new Info.IDCardInfo();
        Common.RTN_DecodeBaseMsg(withType, info);
        assertEquals('J', info.cardType);
        assertEquals("陈大文", info.name);
        assertEquals("H01234567", info.passportNum);
        assertEquals("01", info.issuanceTimes);
        assertEquals("810000198505051234", info.id);

        // Here the type slot is blank, yet the decoder must still report 'J', which it can only
        // take from the other fields, such as the number.
        byte[] byNumber = Stubs.utf16(concat(fields, new Object[]{"", 4}));
        Info.IDCardInfo info2 = new Info.IDCardInfo();
        Common.RTN_DecodeBaseMsg(byNumber, info2);
        assertEquals('J', info2.cardType);
        assertEquals("19850505", info2.birthday);
    }

    @Test
    public void refusesShortOrInconsistentMessages() {
        // Three bytes are too few even for a two-part length header.
        assertNull(Common.DecodeBaseMsg(new byte[3]));
        // The header declares parts of 100 and 10 bytes, but only 2 bytes follow it.
        assertNull(Common.DecodeBaseMsg(new byte[]{0, 100, 0, 10, 1, 2}));
        // The third big-endian length is 0xFF00, or 65280, far more than the two bytes that
        // remain.
        assertNull(Common.DecodeBaseFPMsg(new byte[]{0, 1, 0, 1, (byte) 0xFF, 0, 9, 9}));
        assertEquals(-1, Common.ParseBaseData(new byte[]{0, 100, 0, 10}, new Info.IDCardInfo()));
        Info.IDCardInfo info = new Info.IDCardInfo();
        // A zeroed 200-byte buffer fills no field, and name keeps its null default.
        Common.RTN_DecodeBaseMsg(new byte[200], info);
        assertNull(info.name);
    }

    @Test
    public void decodesPhotoTo102By126AndRefusesShortInput() {
        byte[] wlt = Stubs.photo();
        Bitmap bmp = DecodePhoto.RTN_DecodeWlt(wlt);
        assertEquals(102, bmp.getWidth());
        assertEquals(126, bmp.getHeight());
        // The test expects input byte 5 to appear as the low byte of the pixel at column 5 of the
        // bottom row (y = 125).
        int grey = wlt[5] & 0xFF;
        assertEquals(grey, bmp.getPixel(5, 125) & 0xFF);
        // 100 bytes are too few for a photo, so the decoder returns null.
        assertNull(DecodePhoto.RTN_DecodeWlt(new byte[100]));
    }

    /**
     * Lets both residence-card variants share the common field list and differ only in their tail.
     */
    private static Object[] concat(Object[] a, Object[] b) {
        Object[] out = new Object[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
