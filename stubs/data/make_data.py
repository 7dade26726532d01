"""Rebuilds the data the app ships and the stub server holds, from the text beside it.

Usage: python3 stubs/data/make_data.py  (from the project root; needs python3 and sqlite3)

Writes:
  src/main/assets/bundle_version.json, bundle.zip (master.sql + tab icons), system/*.png, fonts/
  stubs/data/www/<host>/...   files the stub server serves (bundle and map packages, images)
The map packages are built from stubs/data/maps/schema.sql, <alias>.sql, stop_times.sql and
<alias>.conf.
"""
import json
import os
import shutil
import sqlite3
import sys
import zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.abspath(os.path.join(HERE, '..', '..'))
sys.path.insert(0, os.path.join(ROOT, 'tools'))
import png  # noqa: E402

ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')
WWW = os.path.join(HERE, 'www')
FONTS = '/usr/share/fonts/truetype/dejavu'

BUNDLE = json.load(open(os.path.join(HERE, 'bundle_version.json')))

# Placeholder colours: each tab its own colour, a dark shade of it normally, the full colour
# when selected and a pale one when its map is not downloaded.
TAB_COLOURS = {'nycsubway': (30, 100, 230), 'bkbus': (30, 170, 70), 'alerts': (220, 50, 40),
               'settings': (140, 60, 190), 'manhattan': (240, 140, 20), 'bxbus': (20, 170, 170)}
ICON_STATES = {'': lambda c: c * 0.65, '_on': lambda c: c, '_not_downloaded': lambda c: c + (255 - c) * 0.7}
# A tile's colour per map, lighter on the closer level, so levels and maps tell apart.
MAP_COLOURS = {'nycsubway': (60, 120, 200), 'bkbus': (60, 170, 90), 'manhattan': (200, 150, 60),
               'bxbus': (160, 80, 170), 'manbus': (200, 90, 90), 'qnsbus': (90, 90, 200),
               'sibus': (90, 200, 200)}


def sqlite_bytes(*sql_paths):
    """A database made by running the given SQL files in order."""
    path = sql_paths[-1] + '.tmp.sqlite'
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    for sql_path in sql_paths:
        db.executescript(open(sql_path).read())
    db.commit()
    db.close()
    data = open(path, 'rb').read()
    os.remove(path)
    return data


def png_bytes(width, height, rgba):
    tmp = os.path.join(HERE, '.tmp.png')
    png.solid(tmp, width, height, rgba)
    data = open(tmp, 'rb').read()
    os.remove(tmp)
    return data


def write_zip(path, entries):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as z:
        for name in sorted(entries):
            info = zipfile.ZipInfo(name, date_time=(2020, 1, 1, 0, 0, 0))
            z.writestr(info, entries[name])


def url_path(url):
    """http://host/a/b -> www/host/a/b"""
    rest = url.split('://', 1)[1]
    return os.path.join(WWW, *rest.split('/'))


def bundle_zip(version=1):
    """The bundle; a later version adds master_<version>.sql to the master database."""
    sql = [os.path.join(HERE, 'master.sql')] + ([os.path.join(HERE, 'master_%d.sql' % version)] if version > 1 else [])
    entries = {BUNDLE['alias'] + '.sqlite': sqlite_bytes(*sql)}
    db = sqlite3.connect(':memory:')
    db.executescript(open(os.path.join(HERE, 'master.sql')).read())
    for (alias,) in db.execute('SELECT alias FROM mt_app_tab'):
        for state, shade in ICON_STATES.items():
            colour = tuple(int(shade(c)) for c in TAB_COLOURS[alias]) + (255,)
            for icon, size in (('sm', 24), ('lg', 48)):
                entries['resources/mt_tab_icon_%s_%s%s@2x.png' % (alias, icon, state)] = png_bytes(size, size, colour)
    return entries


def map_zip(alias, version=1):
    """A map package; a later version adds the rows of maps/<alias>_<version>.sql."""
    conf = open(os.path.join(HERE, 'maps', alias + '.conf')).read()
    maps = os.path.join(HERE, 'maps')
    rows = [alias + '.sql'] + (['%s_%d.sql' % (alias, version)] if version > 1 else [])
    sql = [os.path.join(maps, name) for name in ['schema.sql'] + rows + ['stop_times.sql']]
    entries = {alias + '.sqlite': sqlite_bytes(*sql),
               alias + '.conf': conf.encode()}
    entries.update(tiles(alias, conf, 6))
    db = sqlite3.connect(':memory:')
    for path in sql:
        db.executescript(open(path).read())
    for (image, colour) in db.execute('SELECT image_name, color FROM google_route'):
        rgb = ((colour >> 16) & 255, (colour >> 8) & 255, colour & 255, 255)
        entries[image] = png_bytes(30, 30, rgb)
    return entries


def tiles(alias, conf, tile_field):
    """The tiles of every level a .conf names: <alias>_<level>_<x>_<y>.png."""
    entries = {}
    lines = conf.strip().split('\n')
    tile = int(lines[0].split(',')[tile_field])
    r, g, b = MAP_COLOURS[alias]
    for line in lines[1:]:
        level, _, _, width, height = line.split(',')[:5]
        shade = 40 * (int(level) - 1)
        for x in range(-(-int(width) // tile)):
            for y in range(-(-int(height) // tile)):
                # A checkerboard, so that tile edges show.
                d = 25 if (x + y) % 2 else 0
                colour = (min(255, r + shade + d), min(255, g + shade + d), min(255, b + shade + d), 255)
                entries['%s_%s_%d_%d.png' % (alias, level, x, y)] = png_bytes(tile, tile, colour)
    return entries


def legacy_package(alias):
    """A legacy map package: <alias>.conf and its tiles."""
    conf = open(os.path.join(HERE, 'legacy', alias + '.conf')).read()
    entries = tiles(alias, conf, 6)
    entries[alias + '.conf'] = conf.encode()
    return entries


def main():
    os.makedirs(ASSETS, exist_ok=True)
    shipped = dict(BUNDLE)
    shipped.pop('lastUpdated', None)
    with open(os.path.join(ASSETS, 'bundle_version.json'), 'w') as f:
        json.dump(shipped, f, indent=2)
        f.write('\n')
    bundle = bundle_zip()
    write_zip(os.path.join(ASSETS, 'bundle.zip'), bundle)
    write_zip(url_path(BUNDLE['url']), bundle)
    # The newer bundle the stub server publishes for the bundle update.
    write_zip(url_path(BUNDLE['url'].replace('_1.zip', '_2.zip')), bundle_zip(2))
    for m in BUNDLE['maps']:
        write_zip(url_path(m['url']), map_zip(m['alias']))
    # The newer subway map the stub server publishes for the map update.
    write_zip(os.path.join(WWW, 'client.example', 'maps', 'nycsubway_2.zip'), map_zip('nycsubway', 2))

    legacy = os.path.join(WWW, 'maps-android.example')
    init = legacy_package('nycsubway')
    init['nycmate.sqlite'] = sqlite_bytes(os.path.join(HERE, 'legacy', 'nycmate.sql'))
    write_zip(os.path.join(legacy, 'nycmate_android_init.zip'), init)
    # The bus maps of the legacy tab bar.
    for alias in ('manbus', 'bkbus', 'bxbus', 'qnsbus', 'sibus'):
        write_zip(os.path.join(legacy, alias + '.zip'), legacy_package(alias))

    system = os.path.join(ASSETS, 'system')
    png.solid(os.path.join(system, 'splash_bg.png'), 32, 32, (20, 30, 60, 255))
    png.solid(os.path.join(system, 'splash_logo.png'), 160, 160, (47, 111, 176, 255))
    png.solid(os.path.join(system, 'splash_footer.png'), 200, 24, (200, 200, 200, 255))

    fonts = os.path.join(ASSETS, 'fonts')
    os.makedirs(fonts, exist_ok=True)
    for name, face in (('helvetica', 'DejaVuSans'), ('helvetica_bold', 'DejaVuSans-Bold'),
                       ('helvetica_oblique', 'DejaVuSans-Oblique'),
                       ('helvetica_bold_oblique', 'DejaVuSans-BoldOblique')):
        shutil.copyfile(os.path.join(FONTS, face + '.ttf'), os.path.join(fonts, name + '.ttf'))

    for image, colour in (('alerts.example/images/line_a.png', (0, 57, 166, 255)),
                          ('alerts.example/images/line_c.png', (0, 57, 166, 255)),
                          ('alerts.example/images/detour.png', (230, 160, 0, 255))):
        png.solid(os.path.join(WWW, *image.split('/')), 20, 20, colour)


if __name__ == '__main__':
    main()
