/*
 * Plain mutable holder; only mapInfo is fixed at construction, and the other fields stay zero or
 * false until they are set.
 */
package com.gardano.android.nycsubwaymap;

/**
 * One zoom level of a legacy map, read by MapInfo from one line of the map's .conf file.
 */
final class MapLevel {

	/** The map the level belongs to. */
	final MapInfo mapInfo;

	int levelId;
	float defaultZoom;
	float scale;
	/** Size of the whole map at this level, in pixels. */
	int width;
	int height;
	/** The zoom range this level is shown in. */
	float minZoom;
	float maxZoom;
	boolean enabled;
	/** How many tiles make up the level across and down. */
	int columns;
	int rows;

	MapLevel(MapInfo mapInfo) {
		this.mapInfo = mapInfo;
	}
}
