/*
 * Only mapInfo is set when a level is constructed; every other field starts at zero or false until
 * package code fills it in.
 */
package com.gardano.matemate.ui.view;

/**
 * One zoom level of a map, read by MapInfo from one line of the map's .conf file.
 */
public final class TileLevel {

	/** The map the level belongs to. */
	final MapInfo mapInfo;

	int level;
	float scaleMin;
	float scaleMax;
	/** Size of the whole map at this level, in pixels. */
	int width;
	int height;
	/** The range of tile ratios (shown width / largest level's width) this level is used for. */
	float minRatio;
	float maxRatio;
	boolean enabled;
	/** How many tiles make up the level across and down. */
	int columns;
	int rows;

	TileLevel(MapInfo mapInfo) {
		this.mapInfo = mapInfo;
	}
}
