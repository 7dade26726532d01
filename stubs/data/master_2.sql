-- Version 2 of the master database (nycmate_2.zip): version 1 with the subway tab renamed.
UPDATE mt_app_tab SET name = 'Trains' WHERE alias = 'nycsubway';
