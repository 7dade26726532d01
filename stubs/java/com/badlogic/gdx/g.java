package com.badlogic.gdx;

import java.nio.IntBuffer;

/**
 * Stand-in for the engine's obfuscated globals, with only what the two engine leftovers in the
 * app (graphics/a/a.java and c.java) read. There is no renderer here: the graphics global gives
 * no GL context and there is no GL buffer interface, so buffer handles come from the fallback.
 */
public final class g {

	/** The graphics global: a() gives the current GL interface, or null without a context. */
	public interface Graphics {
		com.badlogic.gdx.graphics.b a();
	}

	/** The GL interface that generates buffer objects. */
	public interface BufferGL {
		void glGenBuffers(int count, IntBuffer buffers);
	}

	/** Hands out buffer handles when there is no GL: one new handle per call, at index 0. */
	public static final class BufferFallback {
		private int next = 1;

		public void a(IntBuffer buffers) {
			buffers.put(0, next++);
		}
	}

	public static Graphics b = new Graphics() {
		public com.badlogic.gdx.graphics.b a() {
			return null;
		}
	};

	public static BufferGL i;

	public static BufferFallback h = new BufferFallback();
}
