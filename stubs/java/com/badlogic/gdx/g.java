package com.badlogic.gdx;

import com.badlogic.gdx.graphics.GL20;

import java.nio.IntBuffer;

/**
 * Stand-in for the engine's obfuscated globals, with only what the two engine leftovers in the
 * app (graphics/a/ShaderProgram.java and BufferObject.java) read. There is no renderer here: the
 * graphics global gives no GL context and there is no GL interface, so buffer handles come from
 * the fallback.
 */
public final class g {

	/** The graphics global: getGL20() gives the current GL interface, or null without a context. */
	public interface Graphics {
		GL20 getGL20();
	}

	/** Hands out buffer handles when there is no GL: one new handle per call, at index 0. */
	public static final class BufferFallback {
		private int next = 1;

		public void genBuffers(IntBuffer buffers) {
			buffers.put(0, next++);
		}
	}

	public static Graphics graphics = new Graphics() {
		public GL20 getGL20() {
			return null;
		}
	};

	public static GL20 gl20;

	public static BufferFallback bufferFallback = new BufferFallback();
}
