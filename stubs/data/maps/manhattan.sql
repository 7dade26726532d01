-- Map package 'manhattan': the tables MapDatabase, Station, GoogleRoute and RouteLoadTask read.
-- Services run every day of the years 2000-2099; each trip stops at every station of
-- its route every 15 minutes through the whole day (arrival_time in seconds of the day).
CREATE TABLE google_service (pk INTEGER PRIMARY KEY, service_id TEXT, sunday INTEGER, monday INTEGER, tuesday INTEGER, wednesday INTEGER, thursday INTEGER, friday INTEGER, saturday INTEGER, start_date TEXT, end_date TEXT);
INSERT INTO google_service VALUES (1, 'ALL', 1, 1, 1, 1, 1, 1, 1, '2000-01-01', '2099-12-31');
CREATE TABLE google_route (pk INTEGER PRIMARY KEY, route_id TEXT, short_name TEXT, name TEXT, display_sequence INTEGER, color INTEGER, image_name TEXT, image_tag TEXT);
CREATE TABLE google_trip (pk INTEGER PRIMARY KEY, route_pk INTEGER, direction INTEGER, name TEXT, service_id TEXT);
CREATE TABLE mm_route_direction_label (route_id TEXT, direction INTEGER, label TEXT);
INSERT INTO google_route VALUES (1, 'M1', 'M1', '5 Av / Madison Av', 1, 15611182, 'route_m1.png', '01');
INSERT INTO google_trip VALUES (1, 1, 0, 'Harlem', 'ALL');
INSERT INTO google_trip VALUES (2, 1, 1, 'East Village', 'ALL');
INSERT INTO mm_route_direction_label VALUES ('M1', 0, 'Uptown');
INSERT INTO mm_route_direction_label VALUES ('M1', 1, 'Downtown');
CREATE TABLE google_stop (pk INTEGER PRIMARY KEY, stop_id TEXT, lat REAL, lng REAL);
CREATE TABLE mm_station (pk INTEGER PRIMARY KEY, station_name TEXT, short_name TEXT, neighborhood_map_alias TEXT, neighborhood_map_pk INTEGER, neighborhood_map_x INTEGER, neighborhood_map_y INTEGER, neighborhood_map_z INTEGER, google_stop_id TEXT, area_pk INTEGER);
CREATE TABLE mm_station_gids (station_pk INTEGER, google_stop_pk INTEGER);
-- map_x/map_y are pixels of the largest level (1024 x 1024).
CREATE TABLE mm_map_touch (map_x INTEGER, map_y INTEGER, object_pk INTEGER);
INSERT INTO google_stop VALUES (1, 'M01', 40.7200, -73.9800);
INSERT INTO mm_station VALUES (1, 'Times Square', 'Times Sq', NULL, NULL, 0, 0, 0, 'M01', 1);
INSERT INTO mm_station_gids VALUES (1, 1);
INSERT INTO mm_map_touch VALUES (600, 400, 1);
INSERT INTO google_stop VALUES (2, 'M02', 40.7400, -73.9700);
INSERT INTO mm_station VALUES (2, 'Penn Station', 'Penn', NULL, NULL, 0, 0, 0, 'M02', 1);
INSERT INTO mm_station_gids VALUES (2, 2);
INSERT INTO mm_map_touch VALUES (600, 700, 2);
CREATE TABLE google_stop_time (pk INTEGER PRIMARY KEY, trip_pk INTEGER, stop_pk INTEGER, arrival_time INTEGER);
WITH RECURSIVE t(s) AS (SELECT 0 UNION ALL SELECT s + 900 FROM t WHERE s + 900 < 86400)
INSERT INTO google_stop_time (trip_pk, stop_pk, arrival_time)
  SELECT google_trip.pk, google_stop.pk, t.s + 60 * google_stop.pk + 300 * google_trip.direction
  FROM t, google_trip, google_stop;
CREATE TABLE mm_config (name TEXT, value TEXT);
INSERT INTO mm_config VALUES ('MTStationTimetableMode', 'MTStationTimetableModeDefault');
INSERT INTO mm_config VALUES ('MTRouteSearchWindow', '1800');
INSERT INTO mm_config VALUES ('MTRouteSearchWindow2', '3600');
