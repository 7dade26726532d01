package com.badlogic.gdx.graphics.a;

/**
 * Stand-in for the engine's buffer-object interface that graphics/a/c.java implements.
 */
public interface d {
	void a();
}
