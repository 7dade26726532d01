package com.badlogic.gdx.graphics.a;

import com.badlogic.gdx.g;

import java.nio.IntBuffer;

public final class c implements d {
    private static IntBuffer a = com.badlogic.gdx.a.d.a();
    private int b;
    private boolean c;

    // Generates a buffer object and stores its handle
    @Override
    public final void a() {
        // Either path writes the new handle into the shared static a, read back at index 0.
        if (g.i != null) {
            g.i.glGenBuffers(1, a);
        } else {
            g.h.a(a);
        }
        b = a.get(0);
        c = true;
    }
}
