#!/usr/bin/env python3
"""Trades the type ids of anim and attr back after aapt 1 (which wants attr as type 0x01).

The first commit's R.java has anim at 0x7f01 and attr at 0x7f04; public.xml gives aapt the two swapped.
This rewrites every resource id of those two types in the compiled table, in each compiled XML of the
package, and in the generated R classes (argv: the .ap_ file, then the R source folder).
"""
import os, re, struct, sys, zipfile

A, B = 0x01, 0x04


def swap(rid):
    if rid >> 24 == 0x7F and (rid >> 16) & 0xFF in (A, B):
        return (rid & 0xFF00FFFF) | ((B if (rid >> 16) & 0xFF == A else A) << 16)
    return rid


def fix_u32(buf, off):
    struct.pack_into("<I", buf, off, swap(struct.unpack_from("<I", buf, off)[0]))


def fix_value(buf, off):  # Res_value: size u16, res0 u8, dataType u8, data u32
    if buf[off + 3] in (0x01, 0x02, 0x07, 0x08):  # reference, attribute, dynamic ones
        fix_u32(buf, off + 4)


def fix_type_chunk(buf, start):
    header_size, = struct.unpack_from("<H", buf, start + 2)
    count, entries = struct.unpack_from("<II", buf, start + 12)
    for i in range(count):
        off, = struct.unpack_from("<I", buf, start + header_size + 4 * i)
        if off == 0xFFFFFFFF:
            continue
        e = start + entries + off
        size, flags = struct.unpack_from("<HH", buf, e)
        if flags & 0x0001:  # a bag: parent, count, then name + value pairs
            fix_u32(buf, e + 8)
            n, = struct.unpack_from("<I", buf, e + 12)
            for m in range(n):
                fix_u32(buf, e + size + 12 * m)
                fix_value(buf, e + size + 12 * m + 4)
        else:
            fix_value(buf, e + size)


def fix_arsc(buf):
    pos = struct.unpack_from("<H", buf, 2)[0]
    while pos < len(buf):
        ctype, hsize, csize = struct.unpack_from("<HHI", buf, pos)
        if ctype == 0x0200:  # package
            type_strings, = struct.unpack_from("<I", buf, pos + 268)
            sp = pos + type_strings
            offs = sp + struct.unpack_from("<H", buf, sp + 2)[0]
            a, b = struct.unpack_from("<I", buf, offs + 4 * (A - 1))[0], struct.unpack_from("<I", buf, offs + 4 * (B - 1))[0]
            struct.pack_into("<I", buf, offs + 4 * (A - 1), b)
            struct.pack_into("<I", buf, offs + 4 * (B - 1), a)
            c = pos + hsize
            while c < pos + csize:
                t, h, s = struct.unpack_from("<HHI", buf, c)
                if t in (0x0201, 0x0202) and buf[c + 8] in (A, B):
                    buf[c + 8] = B if buf[c + 8] == A else A
                if t == 0x0201:
                    fix_type_chunk(buf, c)
                c += s
        pos += csize


def fix_xml(buf):
    pos = struct.unpack_from("<H", buf, 2)[0]
    while pos < len(buf):
        ctype, hsize, csize = struct.unpack_from("<HHI", buf, pos)
        if ctype == 0x0180:  # resource map
            for off in range(pos + hsize, pos + csize, 4):
                fix_u32(buf, off)
        elif ctype == 0x0102:  # start element
            attr_start, attr_size, attr_count = struct.unpack_from("<HHH", buf, pos + hsize + 8)
            for i in range(attr_count):
                fix_value(buf, pos + hsize + attr_start + attr_size * i + 12)
        elif ctype == 0x0104:  # text
            fix_value(buf, pos + hsize + 4)
        pos += csize


def main(apk, r_dir):
    with zipfile.ZipFile(apk) as z:
        items = [(i, bytearray(z.read(i))) for i in z.infolist()]
    for info, buf in items:
        if info.filename == "resources.arsc":
            fix_arsc(buf)
        elif buf[:2] == b"\x03\x00" and info.filename.endswith(".xml"):
            fix_xml(buf)
    with zipfile.ZipFile(apk, "w") as z:
        for info, buf in items:
            z.writestr(info, bytes(buf))
    pattern = re.compile(r"0x7f0([14])([0-9a-fA-F]{4})")
    for root, _, files in os.walk(r_dir):
        for f in files:
            path = os.path.join(root, f)
            text = open(path).read()
            open(path, "w").write(pattern.sub(lambda m: "0x7f0" + ("4" if m.group(1) == "1" else "1") + m.group(2), text))


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
