package com.badlogic.gdx.graphics.a;

/**
 * Stand-in for the engine's buffer-object interface that graphics/a/BufferObject.java implements.
 */
public interface BufferData {
	void invalidate();
}
