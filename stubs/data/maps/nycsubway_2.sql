-- Version 2 of map package 'nycsubway' (nycsubway_2.zip): version 1's rows and one more route.
INSERT INTO google_route VALUES (3, 'E', 'E', '8 Avenue Local', 3, 14758, 'route_e.png', '03');
INSERT INTO google_trip VALUES (5, 3, 0, 'Jamaica Center', 'ALL');
INSERT INTO mm_route_direction_label VALUES ('E', 0, 'Uptown');
