-- The master database of the bundle "nycmate" (<alias>.sqlite in bundle.zip), as
-- AppTabBase, AppTabTypeBase, MapBase and MapTypeBase read it.
CREATE TABLE mt_app_tab_type (pk INTEGER PRIMARY KEY, alias TEXT NOT NULL, name TEXT NOT NULL);
INSERT INTO mt_app_tab_type VALUES (1, 'map', 'Map');
INSERT INTO mt_app_tab_type VALUES (2, 'service_alerts', 'Service Alerts');
INSERT INTO mt_app_tab_type VALUES (3, 'settings', 'Settings');

-- Map tabs have tab_type_pk 1; their alias is the map's alias and extra_info names the
-- mt_download row (the same alias). The alerts tab is pk 3.
CREATE TABLE mt_app_tab (pk INTEGER PRIMARY KEY, tab_type_pk INTEGER NOT NULL, alias TEXT NOT NULL,
  name TEXT NOT NULL, description TEXT, extra_info TEXT, display_order INTEGER NOT NULL);
INSERT INTO mt_app_tab VALUES (1, 1, 'nycsubway', 'Subway', 'Subway Map', 'nycsubway', 1);
INSERT INTO mt_app_tab VALUES (2, 1, 'bkbus', 'Brooklyn', 'Brooklyn Bus Map', 'bkbus', 2);
INSERT INTO mt_app_tab VALUES (3, 2, 'alerts', 'Alerts', 'Service Alerts', '', 3);
INSERT INTO mt_app_tab VALUES (4, 3, 'settings', 'Settings', 'Settings', '', 4);
INSERT INTO mt_app_tab VALUES (5, 1, 'manhattan', 'Manhattan', 'Manhattan Street Map', 'manhattan', 5);
INSERT INTO mt_app_tab VALUES (6, 1, 'bxbus', 'Bronx', 'Bronx Bus Map', 'bxbus', 6);

CREATE TABLE mt_map_type (pk INTEGER PRIMARY KEY, alias TEXT NOT NULL, name TEXT NOT NULL);
INSERT INTO mt_map_type VALUES (1, 'gtfs_map', 'Transit Map');
INSERT INTO mt_map_type VALUES (2, 'neighborhood_map', 'Neighborhood Map');

CREATE TABLE mt_map (pk INTEGER PRIMARY KEY, alias TEXT NOT NULL, short_name TEXT, full_name TEXT,
  included INTEGER NOT NULL DEFAULT 0, map_type_pk INTEGER NOT NULL);
INSERT INTO mt_map VALUES (1, 'nycsubway', 'Subway', 'New York City Subway', 0, 1);
INSERT INTO mt_map VALUES (2, 'bkbus', 'Brooklyn', 'Brooklyn Bus', 0, 1);
INSERT INTO mt_map VALUES (3, 'manhattan', 'Manhattan', 'Manhattan Streets', 0, 2);
INSERT INTO mt_map VALUES (4, 'bxbus', 'Bronx', 'Bronx Bus', 0, 1);

PRAGMA user_version = 1;
