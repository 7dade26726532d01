-- Map package 'manhattan': its rows (tables in schema.sql).
INSERT INTO google_route VALUES (1, 'M1', 'M1', '5 Av / Madison Av', 1, 15611182, 'route_m1.png', '01');
INSERT INTO google_trip VALUES (1, 1, 0, 'Harlem', 'ALL');
INSERT INTO google_trip VALUES (2, 1, 1, 'East Village', 'ALL');
INSERT INTO mm_route_direction_label VALUES ('M1', 0, 'Uptown');
INSERT INTO mm_route_direction_label VALUES ('M1', 1, 'Downtown');
INSERT INTO google_stop VALUES (1, 'M01', 40.7200, -73.9800);
INSERT INTO mm_station VALUES (1, 'Times Square', 'Times Sq', NULL, NULL, 0, 0, 0, 'M01', 1);
INSERT INTO mm_station_gids VALUES (1, 1);
INSERT INTO mm_map_touch VALUES (600, 400, 1);
INSERT INTO google_stop VALUES (2, 'M02', 40.7400, -73.9700);
INSERT INTO mm_station VALUES (2, 'Penn Station', 'Penn', NULL, NULL, 0, 0, 0, 'M02', 1);
INSERT INTO mm_station_gids VALUES (2, 2);
INSERT INTO mm_map_touch VALUES (600, 700, 2);
INSERT INTO mm_config VALUES ('MTStationTimetableMode', 'MTStationTimetableModeDefault');
