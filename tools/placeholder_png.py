#!/usr/bin/env python3
"""Writes a placeholder PNG: one solid shape on a transparent ground.

usage: placeholder_png.py OUT.png WIDTH HEIGHT RRGGBB [rect|circle|frame]
"""
import struct, sys, zlib


def png(path, w, h, rgb, shape):
    r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
    rows = []
    for y in range(h):
        row = bytearray([0])
        for x in range(w):
            inside = True
            if shape == "circle":
                dx, dy = (x + .5 - w / 2) / (w / 2), (y + .5 - h / 2) / (h / 2)
                inside = dx * dx + dy * dy <= 1
            elif shape == "frame":
                edge = max(1, min(w, h) // 10)
                inside = x < edge or y < edge or x >= w - edge or y >= h - edge
            row += bytes([r, g, b, 255 if inside else 0])
        rows.append(bytes(row))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b""))


if __name__ == "__main__":
    a = sys.argv
    png(a[1], int(a[2]), int(a[3]), a[4], a[5] if len(a) > 5 else "rect")
