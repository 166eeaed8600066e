#!/usr/bin/env python3
"""Stand-in for the serial ID-card reader device (not the real firmware).

Opens a pseudo-terminal, prints its path on the first line of stdout and answers the SDK's type A
(55 AA), type B (AA AA AA 96 69) and type C (66 66 66 69 96) frames from the card folder
$EVTATOR_STUB_DIR/card laid out as stubs/README.md says. Usage: serial_reader.py [LINK], where LINK
(e.g. /tmp/sam_client_sp) is made a symbolic link to the pseudo-terminal. A line "push" on stdin
sends the card's base message unasked; end of stdin stops it.
"""
import os
import pty
import select
import sys
import tty

CARD = os.path.join(os.environ.get("EVTATOR_STUB_DIR", "."), "card")
HEAD_A = b"\x55\xaa"
HEAD_B = b"\xaa\xaa\xaa\x96\x69"
HEAD_C = b"\x66\x66\x66\x69\x96"
OK_A = 0x56
FAIL_A = 0x71


def card(name):
    try:
        with open(os.path.join(CARD, name), "rb") as f:
            return f.read()
    except OSError:
        return None


def write_card(name, data, offset=0):
    path = os.path.join(CARD, name)
    with open(path, "r+b" if os.path.exists(path) else "wb") as f:
        f.seek(offset)
        f.write(data)


def xor(data):
    c = 0
    for b in data:
        c ^= b
    return c


def frame_a(payload):
    body = HEAD_A + bytes([min(len(payload) + 1, 0xFF)]) + bytes(payload)
    return body + bytes([xor(body)])


def frame_bc(head, payload):
    body = len(payload) + 1
    part = bytes([body >> 8, body & 0xFF]) + bytes(payload)
    return head + part + bytes([xor(part)])


def base_msg(with_fp):
    text, photo = card("id_text"), card("id_photo")
    if card("id_sn") is None or text is None or photo is None:
        return None
    parts = [text, photo] + ([card("id_fp") or b""] if with_fp else [])
    lens = b"".join(bytes([len(p) >> 8, len(p) & 0xFF]) for p in parts)
    return lens + b"".join(parts)


class Reader:
    def __init__(self):
        self.apdu = b""

    def mifare_auth(self, sector, key_type, key):
        blocks = card("mifare") or b""
        trailer = blocks[sector * 64 + 48: sector * 64 + 64]
        if len(trailer) < 16:
            return False
        return trailer[0:6] == key if key_type == 0x60 else trailer[10:16] == key

    def type_a(self, p):
        cmd = p[0]
        uid = card("typea_uid")
        if cmd == 0x30:
            return [0x30, 0xFF] + list(card("mcu_version") or b"")
        if cmd == 0x01:
            sak = card("typea_sak") or b"\x08"
            return [OK_A, 0xFF, sak[0]] if uid else [FAIL_A, 0xFF]
        if cmd == 0x02:
            return [0x02, 0xFF] + list(uid) if uid else [FAIL_A, 0xFF]
        if cmd == 0x36:
            sn = card("id_sn")
            return [0x36, 0xFF] + list(sn) if sn else [FAIL_A, 0xFF]
        if cmd in (0x52, 0x53):
            return [OK_A, 0xFF] if uid else [FAIL_A, 0xFF]
        if cmd == 0x51:
            if p[1] == 0xFF:
                self.apdu = bytes(p[2:])
            else:
                if p[1] == 1:
                    self.apdu = b""
                self.apdu += bytes(p[5:])
                if p[1] < p[4]:
                    return None
            if not uid:
                return [0x81, 0xFF]
            return [0x51, 0xFF] + list(self.apdu) + [0x90, 0x00]
        if cmd in (0x03, 0x04):
            sector, block, key_type, key = p[2], p[3], p[4], bytes(p[5:11])
            if not uid or not self.mifare_auth(sector, key_type, key):
                return [FAIL_A, 0xFF]
            offset = sector * 64 + block * 16
            if cmd == 0x03:
                return [0x03, 0xFF] + list(card("mifare")[offset:offset + 16])
            write_card("mifare", bytes(p[11:27]), offset)
            return [0x04, 0xFF]
        if cmd in (0x1B, 0x1C):
            pages = card("ultralight") or b""
            page = p[2]
            if not uid or len(pages) < page * 4 + (16 if cmd == 0x1B else 4):
                return [0x81, 0xFF, 0x00]
            if cmd == 0x1B:
                return [OK_A, 0xFF] + list(pages[page * 4: page * 4 + 16])
            write_card("ultralight", bytes(p[3:7]), page * 4)
            return [OK_A, 0xFF]
        if cmd in (0x38, 0xC0, 0x6C, 0x93):
            return [OK_A, 0xFF]
        if cmd == 0x91:
            return [OK_A, 0xFF] if p[2] in (0, 1) else [FAIL_A, 0xFF]
        if cmd == 0x32:
            atr = card("psam_atr")
            return [0x32, 0xFF] + (list(atr) + [0x00] if atr else [])
        if cmd == 0x33:
            return [0x33, 0xFF] + list(p[3:]) + [0x90, 0x00, 0x00]
        if cmd == 0x34:
            return [0x34, 0xFF, 0xFF]
        if cmd == 0x6A:
            write_card("program_code", bytes(p[2:18]))
            return [OK_A, 0xFF]
        if cmd == 0x6B and p[2] == 0xFF:
            code = card("program_code")
            return [0x6B, 0xFF] + list(code) if code else [FAIL_A, 0xFF]
        if cmd == 0x6D:
            caps = (card("capabilities") or b"") + b"\x00\x00\x00"
            return [0x6D, 0xFF] + list(caps[:3])
        return [0x65, 0xFF]

    def type_b(self, p):
        sam, sn = card("sam_id"), card("id_sn")
        key = (p[0], p[1])
        if key == (0x11, 0xFF):
            return [0, 0, 0x90 if sam else 0x6F]
        if key == (0x12, 0xFF):
            return [0, 0, 0x90] + list(sam) if sam else [0, 0, 0x6F]
        if key == (0x20, 0x01):
            return [0, 0, 0x9F] + list(sn[:4]) if sn else [0, 0, 0x80]
        if key == (0x20, 0x02):
            return [0, 0, 0x90] + list(sn) if sn else [0, 0, 0x81]
        if key == (0x30, 0x05):
            return [0, 0, 0x90] + list(sn) if sn else [0, 0, 0x80]
        if key in ((0x30, 0x01), (0x30, 0x10)):
            msg = base_msg(key[1] == 0x10)
            return [0, 0, 0x90] + list(msg) if msg else [0, 0, 0x41]
        if key == (0x30, 0x03):
            addr = card("id_newaddr")
            return [0, 0, 0x90] + list(addr) if sn and addr else [0, 0, 0x91]
        return [0, 0, 0x21]

    def answer(self, buf):
        """Takes whole frames off the front of buf; returns (replies, rest)."""
        out = []
        while buf:
            if buf[0] == 0:
                buf = buf[1:]
                continue
            if buf.startswith(HEAD_A):
                if len(buf) < 3 or len(buf) < 3 + buf[2]:
                    break
                n = 3 + buf[2]
                frame, buf = buf[:n], buf[n:]
                if xor(frame) == 0:
                    reply = self.type_a(list(frame[3:-1]))
                    if reply is not None:
                        out.append(frame_a(reply))
                continue
            head = buf[:5]
            if head in (HEAD_B, HEAD_C):
                if len(buf) < 7:
                    break
                if head == HEAD_B and buf[5:7] == b"\xc0\xff":
                    if len(buf) < 9:
                        break
                    out.append(bytes(buf[:9]))
                    buf = buf[9:]
                    continue
                n = 7 + (buf[5] << 8 | buf[6])
                if len(buf) < n:
                    break
                frame, buf = buf[:n], buf[n:]
                if xor(frame[5:]) == 0:
                    data = list(frame[7:-1])
                    if head == HEAD_B:
                        out.append(frame_bc(HEAD_B, self.type_b(data)))
                    elif data[:2] == [0x01, 0xFF]:
                        out.append(frame_bc(HEAD_C, [0, 0, 0]))
                continue
            if len(buf) < 5 and (HEAD_B.startswith(buf) or HEAD_C.startswith(buf) or HEAD_A.startswith(buf)):
                break
            buf = buf[1:]
        return out, buf


def main():
    master, slave = pty.openpty()
    tty.setraw(slave)
    path = os.ttyname(slave)
    link = sys.argv[1] if len(sys.argv) > 1 else None
    if link:
        if os.path.lexists(link):
            os.remove(link)
        os.symlink(path, link)
    print(path, flush=True)
    reader = Reader()
    buf = b""
    try:
        while True:
            ready, _, _ = select.select([master, sys.stdin], [], [])
            if sys.stdin in ready:
                line = sys.stdin.readline()
                if not line:
                    break
                msg = base_msg(False)
                if line.strip() == "push" and msg:
                    os.write(master, frame_bc(HEAD_B, [0, 0, 0x90] + list(msg)))
            if master in ready:
                buf += os.read(master, 4096)
                replies, buf = reader.answer(buf)
                for r in replies:
                    os.write(master, r)
    finally:
        if link and os.path.islink(link):
            os.remove(link)


if __name__ == "__main__":
    main()
