-- The tables every map package's <alias>.sqlite holds, as MapDatabase, Station, GoogleRoute and
-- RouteLoadTask read them; make_data.py runs this, then <alias>.sql (the map's rows), then
-- stop_times.sql. Services run every day of the years 2000-2099.
CREATE TABLE google_service (pk INTEGER PRIMARY KEY, service_id TEXT, sunday INTEGER, monday INTEGER, tuesday INTEGER, wednesday INTEGER, thursday INTEGER, friday INTEGER, saturday INTEGER, start_date TEXT, end_date TEXT);
INSERT INTO google_service VALUES (1, 'ALL', 1, 1, 1, 1, 1, 1, 1, '2000-01-01', '2099-12-31');
CREATE TABLE google_route (pk INTEGER PRIMARY KEY, route_id TEXT, short_name TEXT, name TEXT, display_sequence INTEGER, color INTEGER, image_name TEXT, image_tag TEXT);
CREATE TABLE google_trip (pk INTEGER PRIMARY KEY, route_pk INTEGER, direction INTEGER, name TEXT, service_id TEXT);
CREATE TABLE mm_route_direction_label (route_id TEXT, direction INTEGER, label TEXT);
CREATE TABLE google_stop (pk INTEGER PRIMARY KEY, stop_id TEXT, lat REAL, lng REAL);
CREATE TABLE mm_station (pk INTEGER PRIMARY KEY, station_name TEXT, short_name TEXT, neighborhood_map_alias TEXT, neighborhood_map_pk INTEGER, neighborhood_map_x INTEGER, neighborhood_map_y INTEGER, neighborhood_map_z INTEGER, google_stop_id TEXT, area_pk INTEGER);
CREATE TABLE mm_station_gids (station_pk INTEGER, google_stop_pk INTEGER);
-- map_x/map_y are pixels of the largest level (1024 x 1024).
CREATE TABLE mm_map_touch (map_x INTEGER, map_y INTEGER, object_pk INTEGER);
CREATE TABLE google_stop_time (pk INTEGER PRIMARY KEY, trip_pk INTEGER, stop_pk INTEGER, arrival_time INTEGER);
CREATE TABLE mm_config (name TEXT, value TEXT);
INSERT INTO mm_config VALUES ('MTRouteSearchWindow', '1800');
INSERT INTO mm_config VALUES ('MTRouteSearchWindow2', '3600');
