/*
 * Obtains a new GL buffer handle, from glGenBuffers when g.gl20 is set and from g.bufferFallback
 * otherwise, then marks the object dirty.
 */
package com.badlogic.gdx.graphics.a;

import com.badlogic.gdx.g;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.IntBuffer;

public final class BufferObject implements BufferData {
    /**
     * Shared by every instance; each call reads its handle back right after writing it.
     */
    private static IntBuffer tmpHandle = BufferUtils.newIntBuffer(1);
    private int bufferHandle;
    private boolean isDirty;

    // Generates a buffer object and stores its handle
    @Override
    public final void invalidate() {
        // Either path writes the new handle into the shared static tmpHandle, read back at index 0.
        if (g.gl20 != null) {
            g.gl20.glGenBuffers(1, tmpHandle);
        } else {
            g.bufferFallback.genBuffers(tmpHandle);
        }
        bufferHandle = tmpHandle.get(0);
        isDirty = true;
    }
}
