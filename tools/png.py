"""Writes the plain placeholder PNGs the app ships (solid shapes, no drawing library needed).

Usage: python3 tools/png.py  -- rewrites src/main/res/drawable*/ placeholders.
Also imported by stubs/data/make_data.py for tiles, icons and splash images.
"""
import os
import struct
import zlib


def write_png(path, width, height, pixel):
    """pixel(x, y) -> (r, g, b, a)."""
    rows = b''.join(
        b'\x00' + b''.join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))

    os.makedirs(os.path.dirname(path) or '.', exist_ok=True)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n')
        f.write(chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0)))
        f.write(chunk(b'IDAT', zlib.compress(rows, 9)))
        f.write(chunk(b'IEND', b''))


def solid(path, width, height, rgba):
    write_png(path, width, height, lambda x, y: rgba)


def sign(path, size, bg, fg, plus):
    """A square button with a bar (minus) or a cross (plus) on it."""
    t, lo, hi = size // 10, size // 4, size - size // 4
    mid = size // 2

    def px(x, y):
        bar = lo <= x < hi and abs(y - mid) <= t
        stem = plus and lo <= y < hi and abs(x - mid) <= t
        return fg if bar or stem else bg
    write_png(path, size, size, px)


if __name__ == '__main__':
    d = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'res', 'drawable')
    solid(os.path.join(d, 'bg.png'), 8, 8, (32, 32, 32, 255))
    solid(os.path.join(d, 'tab_bar_bg.png'), 8, 8, (48, 48, 48, 255))
    solid(os.path.join(d, 'tab_bar_handle.png'), 40, 12, (120, 120, 120, 255))
    solid(os.path.join(d, 'tab_bar_icon_bg.png'), 16, 16, (70, 70, 70, 255))
    solid(os.path.join(d, 'tab_bar_icon_bg_on.png'), 16, 16, (47, 111, 176, 255))
    solid(os.path.join(d, 'status_bar_icon.png'), 24, 24, (47, 111, 176, 255))
    solid(os.path.join(d, 'status_bar_big_icon.png'), 48, 48, (47, 111, 176, 255))
    sign(os.path.join(d, 'old_btn_zoom_down_normal.png'), 40, (230, 230, 230, 255), (20, 20, 20, 255), False)
    sign(os.path.join(d, 'old_btn_zoom_up_normal.png'), 40, (230, 230, 230, 255), (20, 20, 20, 255), True)
    # Legacy route icons (lines/RouteIcon, SmallRouteIcon) for the routes of the legacy data.
    for route, colour in (('a', (0, 57, 166, 255)), ('c', (230, 120, 0, 255))):
        solid(os.path.join(d, 'subway_line_%s.png' % route), 30, 30, colour)
        solid(os.path.join(d, 'subway_line_small_%s.png' % route), 20, 20, colour)
