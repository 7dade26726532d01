/*
 * Mutable width and height pair; toString prints, for example, [MapSize (640,480)].
 */
package com.gardano.matemate.logging;

public final class MapSize {

	public int width;
	public int height;

	public MapSize(int w, int h) {
		this.width = w;
		this.height = h;
	}

	@Override
	public final String toString() {
		return "[MapSize (" + width + "," + height + ")]";
	}
}
