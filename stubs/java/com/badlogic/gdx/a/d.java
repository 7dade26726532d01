package com.badlogic.gdx.a;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Stand-in for the engine's buffer helper: a() gives a direct buffer that holds one int.
 */
public final class d {
	public static IntBuffer a() {
		return ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
	}
}
