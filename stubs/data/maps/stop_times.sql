-- Each trip stops at every station of the map every 15 minutes through the whole day
-- (arrival_time in seconds of the day).
WITH RECURSIVE t(s) AS (SELECT 0 UNION ALL SELECT s + 900 FROM t WHERE s + 900 < 86400)
INSERT INTO google_stop_time (trip_pk, stop_pk, arrival_time)
  SELECT google_trip.pk, google_stop.pk, t.s + 60 * google_stop.pk + 300 * google_trip.direction
  FROM t, google_trip, google_stop;
