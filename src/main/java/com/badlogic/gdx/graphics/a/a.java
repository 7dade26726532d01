package com.badlogic.gdx.graphics.a;

import com.badlogic.gdx.g;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;

public final class a {
    private static final ArrayList a = new ArrayList<>();
    private String b;
    private boolean c;
    private int d;
    private int e;
    private int f;
    private String g_2;
    private String h;
    private boolean i;

    // Compiles a shader of the given type; returns its handle, or -1 on failure (the info log is appended to b)
    private int a(int type, String source) {
        com.badlogic.gdx.graphics.b gl = g.b.a();
        // A direct buffer in native byte order lets GL write its int result into it; 4 bytes hold
        // one int, reused for status and then log length.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4);
        byteBuffer.order(ByteOrder.nativeOrder());
        IntBuffer intBuffer = byteBuffer.asIntBuffer();
        int shader = gl.glCreateShader(type);
        // GL returns 0 when it cannot create a shader; it becomes -1 so callers test a single
        // failure value.
        if (shader == 0) {
            shader = -1;
        } else {
            gl.glShaderSource(shader, source);
            gl.glCompileShader(shader);
            // 35713 = GL_COMPILE_STATUS
            gl.glGetShaderiv(shader, 35713, intBuffer);
            if (intBuffer.get(0) == 0) {
                // 35716 = GL_INFO_LOG_LENGTH
                gl.glGetShaderiv(shader, 35716, intBuffer);
                // The log length counts the terminating null, so 1 means an empty log and only
                // longer logs are appended.
                if (intBuffer.get(0) > 1) {
                    String infoLog = gl.glGetShaderInfoLog(shader);
                    // b is never cleared here, so logs from repeated failed builds pile up one
                    // after another.
                    b = (b == null ? "" : b) + infoLog;
                }
                shader = -1;
            }
        }
        return shader;
    }

    // Recompiles and relinks every registered shader program
    public static void a() {
        // When g.b.a() returns null, nothing is rebuilt and every field keeps its value.
        if (g.b.a() != null) {
            for (int index = 0; index < a.size(); index++) {
                ((a) a.get(index)).i = true;
                a shader = (a) a.get(index);
                if (shader.i) {
                    String vertexSource = shader.g_2;
                    String fragmentSource = shader.h;
                    // 35633 = GL_VERTEX_SHADER, 35632 = GL_FRAGMENT_SHADER
                    shader.e = shader.a(35633, vertexSource);
                    shader.f = shader.a(35632, fragmentSource);
                    // Linking runs only when both stages compiled; otherwise c becomes false and d
                    // keeps its previous value.
                    if (shader.e != -1 && shader.f != -1) {
                        com.badlogic.gdx.graphics.b gl = g.b.a();
                        int program = gl.glCreateProgram();
                        if (program == 0) {
                            program = -1;
                        } else {
                            gl.glAttachShader(program, shader.e);
                            gl.glAttachShader(program, shader.f);
                            gl.glLinkProgram(program);
                            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4);
                            byteBuffer.order(ByteOrder.nativeOrder());
                            IntBuffer intBuffer = byteBuffer.asIntBuffer();
                            // 35714 = GL_LINK_STATUS
                            gl.glGetProgramiv(program, 35714, intBuffer);
                            if (intBuffer.get(0) == 0) {
                                // 35716 = GL_INFO_LOG_LENGTH
                                gl.glGetProgramiv(program, 35716, intBuffer);
                                if (intBuffer.get(0) > 1) {
                                    shader.b = (shader.b == null ? "" : shader.b) + gl.glGetProgramInfoLog(program);
                                }
                                program = -1;
                            }
                        }
                        shader.d = program;
                        // c is true exactly when d holds a linked program handle.
                        if (shader.d == -1) {
                            shader.c = false;
                        } else {
                            shader.c = true;
                        }
                    } else {
                        shader.c = false;
                    }
                    shader.i = false;
                }
            }
        }
    }

    /**
     * Programs dropped from the registry are no longer rebuilt by a().
     */
    public static void b() {
        a.clear();
    }
}
