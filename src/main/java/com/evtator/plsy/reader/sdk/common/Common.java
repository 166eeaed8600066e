package com.evtator.plsy.reader.sdk.common;

import android.text.TextUtils;

import com.evtator.plsy.device.sdk.DeviceInfo;
import com.evtator.plsy.device.sdk.DeviceModel;
import com.evtator.plsy.reader.sdk.dewlt.DecodePhoto;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Common {
    public static AuthWay authWay = AuthWay.BY_MCUVERSION;

    public static void RTN_DecodeBaseMsg(byte[] msgBytes, Info.IDCardInfo _idCardInfo) {
        if (msgBytes == null) return;
        if (msgBytes.length > 248) {
            if ((char) msgBytes[248] == 'I') {
                RTN_DecodeBaseMsg_Foreign(msgBytes,_idCardInfo);
            } else if((char)msgBytes[248] == 'J'){
                RTN_DecodeBaseMsg_GAT(msgBytes,_idCardInfo);
            } else {
                try {
                    String id = new String(msgBytes, 122, 36, "UTF-16LE").trim();
                    if(id.startsWith("810000")||id.startsWith("820000")||id.startsWith("830000")){
                        RTN_DecodeBaseMsg_GAT(msgBytes,_idCardInfo);
                    }else{
                        RTN_DecodeBaseMsg_China(msgBytes,_idCardInfo);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static void RTN_DecodeBaseMsg_GAT(byte[] msgBytes, Info.IDCardInfo _idCardInfo) {
        ByteBuffer bb = ByteBuffer.wrap(msgBytes);
        byte[] cache = new byte[70];
        try {
            bb.get(cache, 0, 30);
            _idCardInfo.name = new String(cache, 0, 30, "UTF-16LE");
            if (!TextUtils.isEmpty(_idCardInfo.name)) {
                _idCardInfo.name = postProcStr(_idCardInfo.name);
            }
            bb.get(cache, 0, 2);
            _idCardInfo.gender_code = new String(cache, 0, 2, "UTF-16LE").trim();
            _idCardInfo.gender = _idCardInfo.gender_code.contentEquals("1") ? "男" : "女";
            // Skip the 4-byte nation field, then read the birthday
            bb.get(cache, 0, 4).get(cache, 0, 16);
            _idCardInfo.birthday = new String(cache, 0, 16, "UTF-16LE").trim();

            bb.get(cache, 0, 70);
            _idCardInfo.address = new String(cache, 0, 70, "UTF-16LE");
            if (!TextUtils.isEmpty(_idCardInfo.address)) {
                _idCardInfo.address = postProcStr(_idCardInfo.address);
            }
            bb.get(cache, 0, 36);
            _idCardInfo.id = new String(cache, 0, 36, "UTF-16LE").trim();
            bb.get(cache, 0, 30);
            _idCardInfo.agency = new String(cache, 0, 30, "UTF-16LE").trim();
            bb.get(cache, 0, 16);
            _idCardInfo.expireStart = new String(cache, 0, 16, "UTF-16LE").trim();
            bb.get(cache, 0, 16);
            _idCardInfo.expireEnd = new String(cache, 0, 16, "UTF-16LE").trim();
            bb.get(cache, 0, 18);
            _idCardInfo.passportNum = new String(cache, 0, 18, "UTF-16LE").trim();

            bb.get(cache, 0, 4);
            _idCardInfo.issuanceTimes = new String(cache, 0, 4, "UTF-16LE").trim();

            _idCardInfo.cardType = 'J';
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    static void RTN_DecodeBaseMsg_China(byte[] msgBytes, Info.IDCardInfo _idCardInfo) {

        ByteBuffer bb = ByteBuffer.wrap(msgBytes);
        byte[] cache = new byte[70];
        try {
            bb.get(cache, 0, 30);
            _idCardInfo.name = new String(cache, 0, 30, "UTF-16LE");
            if (!TextUtils.isEmpty(_idCardInfo.name)) {
                _idCardInfo.name = postProcStr(_idCardInfo.name);
            }
            bb.get(cache, 0, 2);
            _idCardInfo.gender_code = new String(cache, 0, 2, "UTF-16LE").trim();
            if (_idCardInfo.gender_code.contentEquals("1"))
                _idCardInfo.gender = "男";
            else if (_idCardInfo.gender_code.contentEquals("2"))
                _idCardInfo.gender = "女";
            else {
                _idCardInfo.gender_code = "";
                _idCardInfo.gender = "";
            }
            bb.get(cache, 0, 4);
            try {
                int ndCode = Integer.parseInt(new String(cache, 0, 4, "UTF-16LE").trim());
                _idCardInfo.nation_code = String.format("%1$02d", ndCode);
                _idCardInfo.nation = Info.mStrNationList[ndCode - 1];
                _idCardInfo.nationEn = Info.mStrNationEnList[ndCode - 1];
            } catch (Exception e) {
                _idCardInfo.nation = "其他";
                _idCardInfo.nationEn = "";
            }
            bb.get(cache, 0, 16);
            _idCardInfo.birthday = new String(cache, 0, 16, "UTF-16LE").trim();
            bb.get(cache, 0, 70);
            _idCardInfo.address = new String(cache, 0, 70, "UTF-16LE");
            if (!TextUtils.isEmpty(_idCardInfo.address)) {
                _idCardInfo.address = postProcStr(_idCardInfo.address);
            }
            bb.get(cache, 0, 36);
            _idCardInfo.id = new String(cache, 0, 36, "UTF-16LE").trim();
            bb.get(cache, 0, 30);
            _idCardInfo.agency = new String(cache, 0, 30, "UTF-16LE").trim();

            bb.get(cache, 0, 16);
            _idCardInfo.expireStart = new String(cache, 0, 16, "UTF-16LE").trim();
            bb.get(cache, 0, 16);
            _idCardInfo.expireEnd = new String(cache, 0, 16, "UTF-16LE").trim();
            _idCardInfo.cardType = 'C';
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    static void RTN_DecodeBaseMsg_Foreign(byte[] msgBytes, Info.IDCardInfo _idCardInfo) {

        ByteBuffer bb = ByteBuffer.wrap(msgBytes);
        byte[] cache = new byte[120];
        try {
            bb.get(cache, 0, 120);
            _idCardInfo.englishName = new String(cache, 0, 120, "UTF-16LE").trim();
            bb.get(cache, 0, 2);
            _idCardInfo.gender_code = new String(cache, 0, 2, "UTF-16LE").trim();
            if (_idCardInfo.gender_code.contentEquals("1"))
                _idCardInfo.gender = "男/M";
            else if (_idCardInfo.gender_code.contentEquals("2"))
                _idCardInfo.gender = "女/F";
            else {
                _idCardInfo.gender_code = "";
                _idCardInfo.gender = "";
            }
            bb.get(cache, 0, 30);
            _idCardInfo.id = new String(cache, 0, 30, "UTF-16LE").trim();
            bb.get(cache, 0, 6);
            _idCardInfo.nation = new String(cache, 0, 6, "UTF-16LE").trim();
            bb.get(cache, 0, 30);
            _idCardInfo.name = new String(cache, 0, 30, "UTF-16LE");
            if (!TextUtils.isEmpty(_idCardInfo.name)) {
                _idCardInfo.name = postProcStr(_idCardInfo.name);
            }
            bb.get(cache, 0, 16);
            _idCardInfo.expireStart = new String(cache, 0, 16, "UTF-16LE").trim();
            bb.get(cache, 0, 16);
            _idCardInfo.expireEnd = new String(cache, 0, 16, "UTF-16LE").trim();

            bb.get(cache, 0, 16);
            _idCardInfo.birthday = new String(cache, 0, 16, "UTF-16LE").trim();
            bb.get(cache, 0, 4);
            _idCardInfo.ver = new String(cache, 0, 4, "UTF-16LE").trim();
            bb.get(cache, 0, 8);
            _idCardInfo.agencyCode = new String(cache, 0, 8, "UTF-16LE").trim();
            _idCardInfo.cardType = 'I';
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int parseSAMID(Info.SAMIDInfo _samidInfo, byte[] buf) {
        if (_samidInfo == null || buf == null) {
            return -2;
        }
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        short[] sbuf = {0, 0};
        int[] ibuf = {0, 0, 0};
        long[] lbuf = {0, 0, 0};
        sbuf[0] = bb.getShort();
        sbuf[1] = bb.getShort();
        ibuf[0] = bb.getInt();
        ibuf[1] = bb.getInt();
        ibuf[2] = bb.getInt();

        lbuf[0] = ibuf[0];
        if (lbuf[0] < 0) lbuf[0] += 4294967296L;
        lbuf[1] = ibuf[1];
        if (lbuf[1] < 0) lbuf[1] += 4294967296L;
        lbuf[2] = ibuf[2];
        if (lbuf[2] < 0) lbuf[2] += 4294967296L;

        _samidInfo.SAMID = String.format("%02d.%02d-%08d-%010d-%010d", sbuf[0], sbuf[1],
                lbuf[0], lbuf[1], lbuf[2]);

        return 0;
    }

    public static int ParseBaseData(byte[] buf, Info.IDCardInfo _idCardInfo) {
        if (_idCardInfo == null || buf == null) {
            return -1;
        }
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.order(ByteOrder.BIG_ENDIAN);
        if (bb.remaining() < 4) {
            return -1;
        }
        short mlen = bb.getShort();
        short plen = bb.getShort();
        if (!fitsIn(bb, mlen, plen, 0)) {
            return -1;
        }
        byte[] msgbuffer = new byte[mlen];
        byte[] photobuffer = new byte[plen];
        bb.get(msgbuffer, 0, mlen);
        _idCardInfo.baseData = msgbuffer;
        RTN_DecodeBaseMsg(msgbuffer, _idCardInfo);
        bb.get(photobuffer, 0, plen);
        _idCardInfo.photo = DecodePhoto.RTN_DecodeWlt(photobuffer);
        _idCardInfo.wltData = photobuffer;
        _idCardInfo.fpData = null;

        return 0;
    }

    public static int ParseBaseFPData(byte[] buf, Info.IDCardInfo _idCardInfo) {
        if (_idCardInfo == null || buf == null) {
            return -1;
        }
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.order(ByteOrder.BIG_ENDIAN);
        if (bb.remaining() < 6) {
            return -1;
        }
        short mlen = bb.getShort();
        short plen = bb.getShort();
        short flen = bb.getShort();
        if (!fitsIn(bb, mlen, plen, flen)) {
            return -1;
        }
        byte[] msgbuffer = new byte[mlen];
        byte[] photobuffer = new byte[plen];
        byte[] fpbuffer = new byte[flen];
        bb.get(msgbuffer, 0, mlen);
        _idCardInfo.baseData = msgbuffer;
        RTN_DecodeBaseMsg(msgbuffer, _idCardInfo);
        bb.get(photobuffer, 0, plen);
        _idCardInfo.photo = DecodePhoto.RTN_DecodeWlt(photobuffer);
        _idCardInfo.wltData = photobuffer;
        if (flen > 0) {
            bb.get(fpbuffer, 0, flen);
            _idCardInfo.fpData = fpbuffer;
        } else {
            _idCardInfo.fpData = null;
        }
        return 0;
    }

    public static int parseMoreAddrInfo(Info.MoreAddrInfo _addrInfo, byte[] buf, int len) {
        if (_addrInfo == null || buf == null) {
            return -1;
        }
        int itemCount = Math.min(len, buf.length) / 70;
        for (int i = 0; i < itemCount; i++) {
            String tmpStr;
            try {
                tmpStr = new String(buf, 70 * i, 70, "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                tmpStr = "";
                e.printStackTrace();
            }

            StringBuffer stringBuffer = new StringBuffer(tmpStr);
            if (stringBuffer.length() >= 35) {
                for (int j = 34; j > 0; j--) {
                    if (stringBuffer.charAt(j) == ' ') {
                        stringBuffer.deleteCharAt(j);
                    } else {
                        break;
                    }
                }
            }

            switch (i) {
                case 0:
                    _addrInfo.addr0 = stringBuffer.toString();
                    break;
                case 1:
                    _addrInfo.addr1 = stringBuffer.toString();
                    break;
                case 2:
                    _addrInfo.addr2 = stringBuffer.toString();
                    break;
                case 3:
                    _addrInfo.addr3 = stringBuffer.toString();
                    break;
            }
        }

        return 0;
    }

    public static Info.IDCardInfo DecodeBaseMsg(byte[] buf) {
        Info.IDCardInfo idInfo = null;
        if (buf != null) {
            ByteBuffer bb = ByteBuffer.wrap(buf);
            bb.order(ByteOrder.BIG_ENDIAN);
            if (bb.remaining() < 4) {
                return null;
            }
            short mLen = bb.getShort();
            short pLen = bb.getShort();
            if (!fitsIn(bb, mLen, pLen, 0)) {
                return null;
            }
            idInfo = new Info.IDCardInfo();
            byte[] mBuffer = new byte[mLen];
            byte[] pBuffer = new byte[pLen];
            bb.get(mBuffer, 0, mLen);
            idInfo.baseData = mBuffer;
            RTN_DecodeBaseMsg(mBuffer, idInfo);
            bb.get(pBuffer, 0, pLen);
            idInfo.wltData = pBuffer;
            idInfo.photo = DecodePhoto.RTN_DecodeWlt(pBuffer);
            idInfo.fpData = null;
        }
        return idInfo;
    }


    public static Info.IDCardInfo DecodeBaseFPMsg(byte[] buf) {
        Info.IDCardInfo idInfo = null;
        if (buf != null) {
            ByteBuffer bb = ByteBuffer.wrap(buf);
            bb.order(ByteOrder.BIG_ENDIAN);
            if (bb.remaining() < 6) {
                return null;
            }
            short mLen = bb.getShort();
            short pLen = bb.getShort();
            short fLen = bb.getShort();
            if (!fitsIn(bb, mLen, pLen, fLen)) {
                return null;
            }
            idInfo = new Info.IDCardInfo();
            byte[] mBuffer = new byte[mLen];
            byte[] pBuffer = new byte[pLen];
            byte[] fBuffer = new byte[fLen];
            bb.get(mBuffer, 0, mLen);
            idInfo.baseData = mBuffer;
            RTN_DecodeBaseMsg(mBuffer, idInfo);
            bb.get(pBuffer, 0, pLen);
            idInfo.wltData = pBuffer;
            idInfo.photo = DecodePhoto.RTN_DecodeWlt(pBuffer);
            if (fLen > 0) {
                bb.get(fBuffer, 0, fLen);
                idInfo.fpData = fBuffer;
            } else {
                idInfo.fpData = null;
            }
        }
        return idInfo;
    }

    /*****
     * 根据设备型号判断读卡器类型
     */
    public static ReaderType getReaderType() {
        ReaderType rdrType = ReaderType.USBHID;
        DeviceModel devModel = DeviceInfo.getDeviceModel();
        switch (devModel) {
            case iDR410:
            case iDR500:
            case iDR410_1:
            case iDR500_1:
                rdrType = ReaderType.USBCCID;
                break;
            case iDR420:
            case iDR420_1:
            case CI_14T:
                rdrType = ReaderType.SERIAL;
                break;
            default:
                rdrType = ReaderType.USBHID;
                break;
        }

        return rdrType;
    }


    private static boolean fitsIn(ByteBuffer bb, int mLen, int pLen, int fLen) {
        if (mLen < 0 || pLen < 0 || fLen < 0) {
            return false;
        }
        return mLen + pLen + fLen <= bb.remaining();
    }

    /*****
     * 处理用户姓名和地址空格问题
     */
    private static String postProcStr(String in) {
        String out = null;
        String str = null;
        int endCharIndex = 0;
        if (!TextUtils.isEmpty(in)) {
            str = in.replaceAll("[\\s\u3000]", "");
            str = str.replaceAll("\\s+", "");
            endCharIndex = str.indexOf("\\0");
            if (endCharIndex > 0) {
                str = str.substring(0, endCharIndex);
            }

            endCharIndex = str.indexOf("\u0000");
            if (endCharIndex > 0) {
                str = str.substring(0, endCharIndex);
            }
            out = str;
        }
        return out;
    }


}
