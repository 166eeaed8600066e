/*
 * Test helper for the settings folder named by EVTATOR_STUB_DIR and its card subfolder. Tests
 * write card contents there as files, and the python reader script serves them. It also builds
 * byte messages in the reader's formats and starts that script. Tests call reset, then write or
 * put methods, then start a SerialDevice. DIR is read once at class load, and an unset variable
 * makes new File(null) throw.
 */
package com.evtator.plsy.reader.sdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The stand-ins' settings folder ($EVTATOR_STUB_DIR), its card folder, and the serial reader
 * stand-in's process.
 */
public final class Stubs {
    public static final File DIR = new File(System.getenv("EVTATOR_STUB_DIR"));
    public static final File CARD = new File(DIR, "card");
    public static final byte[] SAM_ID = {5, 0, 13, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    public static final byte[] ID_SN = {1, 2, 3, 4, 5, 6, 7, 8};
    public static final byte[] UID = {(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF};

    private Stubs() {
    }

    /** Empties the settings folder and lays a reader with a SAM and an MCU version. */
    public static void reset() throws IOException {
        // Removes DIR itself, so both subfolders must be created again before any write.
        delete(DIR);
        CARD.mkdirs();
        new File(DIR, "devinfo").mkdirs();
        write("card/sam_id", SAM_ID);
        write("card/mcu_version", "MCU-V1.2".getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Deletes depth-first. listFiles returns null for plain files and missing paths, which ends
     * the recursion. Failed deletes are ignored.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    public static void write(String rel, byte[] data) throws IOException {
        // Files.write does not create folders, so the parent, such as card, must already exist.
        Files.write(new File(DIR, rel).toPath(), data);
    }

    public static byte[] read(String rel) throws IOException {
        return Files.readAllBytes(new File(DIR, rel).toPath());
    }

    /** Puts a resident ID card (text, photo, fingerprints, new address) in the card folder. */
    public static byte[] putIdCard(String name, String id, String address) throws IOException {
        byte[] text = residentText(name, id, address);
        write("card/id_sn", ID_SN);
        write("card/id_text", text);
        write("card/id_photo", photo());
        write("card/id_fp", fingerprints());
        // Four addresses of 35 characters each make 280 bytes.
        write("card/id_newaddr", utf16("重庆市渝中区", 35, "上海市浦东新区", 35, "广州市天河区", 35, "深圳市南山区", 35));
        return text;
    }

    /** Puts a Mifare 1K card (all keys FF) and an Ultralight area in the card folder. */
    public static void putTypeACard() throws IOException {
        write("card/typea_uid", UID);
        // 16 sectors of 4 blocks of 16 bytes give 1024 bytes. The trailer block is bytes 48 to 63
        // of each sector.
        byte[] blocks = new byte[1024];
        for (int sector = 0; sector < 16; sector++) {
            Arrays.fill(blocks, sector * 64 + 48, sector * 64 + 64, (byte) 0xFF);
            blocks[sector * 64 + 54] = (byte) 0xFF;
            // Bytes 55 to 57 of the trailer are overwritten after the 0xFF fill, and the key bytes
            // on either side stay 0xFF.
            blocks[sector * 64 + 55] = 0x07;
            blocks[sector * 64 + 56] = (byte) 0x80;
            blocks[sector * 64 + 57] = 0x69;
        }
        write("card/mifare", blocks);
        // 16 pages of 4 bytes where byte i is i, so page n holds 4n to 4n+3.
        byte[] pages = new byte[64];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = (byte) i;
        }
        write("card/ultralight", pages);
    }

    public static byte[] residentText(String name, String id, String address) {
        // The widths sum to 128 characters, or 256 UTF-16LE bytes.
        return utf16(name, 15, "1", 1, "01", 2, "19900101", 8, address, 35, id, 18, "北京市公安局", 15,
                "20200101", 8, "20400101", 8, "", 18);
    }

    /** UTF-16LE text of the values, each padded with spaces to its width in characters. */
    public static byte[] utf16(Object... valueWidth) {
        // Takes value and width pairs. Longer values are not cut, and an odd argument count throws
        // when the width is read.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < valueWidth.length; i += 2) {
            StringBuilder v = new StringBuilder((String) valueWidth[i]);
            while (v.length() < (Integer) valueWidth[i + 1]) {
                v.append(' ');
            }
            sb.append(v);
        }
        return sb.toString().getBytes(StandardCharsets.UTF_16LE);
    }

    public static byte[] photo() {
        byte[] p = new byte[1024];
        for (int i = 0; i < p.length; i++) {
            // The product is cut to its low byte, so i = 40 gives 280, which becomes 24.
            p[i] = (byte) (i * 7);
        }
        return p;
    }

    public static byte[] fingerprints() {
        byte[] f = new byte[1024];
        Arrays.fill(f, (byte) 0x43);
        return f;
    }

    /** A base message as the reader sends it: big-endian lengths, then the parts. */
    public static byte[] baseMsg(byte[]... parts) {
        // Two bytes of length per part, so parts of 256 and 1024 bytes give 4 + 1280 = 1284.
        // Lengths above 65535 lose their high bits.
        int total = parts.length * 2;
        for (byte[] p : parts) {
            total += p.length;
        }
        byte[] out = new byte[total];
        int off = parts.length * 2;
        for (int i = 0; i < parts.length; i++) {
            out[2 * i] = (byte) (parts[i].length >> 8);
            out[2 * i + 1] = (byte) parts[i].length;
            System.arraycopy(parts[i], 0, out, off, parts[i].length);
            off += parts[i].length;
        }
        return out;
    }

    /** The serial reader stand-in (stubs/serial_reader.py) on a pseudo-terminal. */
    public static final class SerialDevice implements AutoCloseable {
        public final String path;
        private final Process process;

        public SerialDevice(String... link) throws IOException {
            String script = new File(System.getProperty("evtator.stubs"), "serial_reader.py").getPath();
            // An optional path is passed to the script as its one extra argument.
            String[] cmd = link.length > 0 ? new String[]{"python3", script, link[0]} : new String[]{"python3", script};
            process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // The script's first output line is the pseudo-terminal path. The constructor blocks
            // until it arrives, and path is null if the process exits first.
            path = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        }

        /** Makes the reader send the card's base message unasked. */
        public void push() throws IOException {
            OutputStream in = process.getOutputStream();
            // Commands go to the script's standard input one line at a time, and flush sends them
            // at once.
            in.write("push\n".getBytes(StandardCharsets.US_ASCII));
            in.flush();
        }

        @Override
        public void close() throws Exception {
            // Closing standard input ends the script, and waitFor blocks until it has exited.
            process.getOutputStream().close();
            process.waitFor();
        }
    }
}
