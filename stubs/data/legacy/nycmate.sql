-- The legacy schedule database (nycmate.sqlite in nycmate_android_init.zip), as ScheduleDatabase
-- reads it. Map 1 must be the subway map.
CREATE TABLE nycm_map (pk INTEGER PRIMARY KEY, alias TEXT NOT NULL, full_name TEXT);
INSERT INTO nycm_map VALUES (1, 'nycsubway', 'NYC Subway');
INSERT INTO nycm_map VALUES (2, 'manbus', 'Manhattan Bus');
INSERT INTO nycm_map VALUES (3, 'bkbus', 'Brooklyn Bus');
INSERT INTO nycm_map VALUES (4, 'bxbus', 'Bronx Bus');
INSERT INTO nycm_map VALUES (5, 'qnsbus', 'Queens Bus');
INSERT INTO nycm_map VALUES (6, 'sibus', 'Staten Island Bus');
CREATE TABLE nycm_subway_station (pk INTEGER PRIMARY KEY, station_name TEXT, neighborhood_map_pk INTEGER, google_stop_id TEXT);
INSERT INTO nycm_subway_station VALUES (1, 'Times Sq - 42 St', 2, 'A27');
INSERT INTO nycm_subway_station VALUES (2, '34 St - Penn Station', 2, 'A28');
CREATE TABLE nycm_google_stop_route (stop_id TEXT, route_id TEXT, display_sequence INTEGER);
INSERT INTO nycm_google_stop_route VALUES ('A27', 'A', 1);
INSERT INTO nycm_google_stop_route VALUES ('A27', 'C', 2);
INSERT INTO nycm_google_stop_route VALUES ('A28', 'A', 1);
CREATE TABLE nycm_map_touch (map_pk INTEGER, map_x INTEGER, map_y INTEGER, object_pk INTEGER);
INSERT INTO nycm_map_touch VALUES (1, 300, 300, 1);
INSERT INTO nycm_map_touch VALUES (1, 300, 500, 2);
CREATE TABLE google_service (pk INTEGER PRIMARY KEY, sunday INTEGER, monday INTEGER, tuesday INTEGER, wednesday INTEGER, thursday INTEGER, friday INTEGER, saturday INTEGER);
INSERT INTO google_service VALUES (1, 1, 1, 1, 1, 1, 1, 1);
CREATE TABLE google_route (pk INTEGER PRIMARY KEY, route_id TEXT, name TEXT);
INSERT INTO google_route VALUES (1, 'A', '8 Avenue Express');
INSERT INTO google_route VALUES (2, 'C', '8 Avenue Local');
-- Three services (route, direction, destination) run every 15 minutes through the day, each run
-- its own trip: trip pk 3 * run + 1 to 3 * run + 3 leave at 900 * run seconds.
CREATE TEMP TABLE service_run (route_pk INTEGER, direction INTEGER, name TEXT);
INSERT INTO service_run VALUES (1, 0, 'Inwood - 207 St');
INSERT INTO service_run VALUES (1, 1, 'Far Rockaway');
INSERT INTO service_run VALUES (2, 0, '168 St');
CREATE TABLE google_trip (pk INTEGER PRIMARY KEY, route_pk INTEGER, direction INTEGER, name TEXT, service_pk INTEGER);
WITH RECURSIVE t(s) AS (SELECT 0 UNION ALL SELECT s + 900 FROM t WHERE s + 900 < 86400)
INSERT INTO google_trip (route_pk, direction, name, service_pk)
  SELECT route_pk, direction, name, 1 FROM t, service_run ORDER BY t.s, service_run.rowid;
CREATE TABLE nycm_route_direction_label (route_id TEXT, direction INTEGER, label TEXT);
INSERT INTO nycm_route_direction_label VALUES ('A', 0, 'Uptown');
INSERT INTO nycm_route_direction_label VALUES ('A', 1, 'Downtown');
INSERT INTO nycm_route_direction_label VALUES ('C', 0, 'Uptown');
CREATE TABLE google_stop (pk INTEGER PRIMARY KEY, stop_id TEXT);
INSERT INTO google_stop VALUES (1, 'A27');
INSERT INTO google_stop VALUES (2, 'A28');
-- Every trip stops at both stations, a minute apart.
CREATE TABLE google_stop_time (pk INTEGER PRIMARY KEY, trip_pk INTEGER, stop_pk INTEGER, arrival_time INTEGER);
INSERT INTO google_stop_time (trip_pk, stop_pk, arrival_time)
  SELECT google_trip.pk, google_stop.pk, 900 * ((google_trip.pk - 1) / 3) + 60 * google_stop.pk FROM google_trip, google_stop;
