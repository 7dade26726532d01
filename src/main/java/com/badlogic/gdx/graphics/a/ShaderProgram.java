/*
 * Keeps a static registry of shader programs and rebuilds every entry from its stored vertex and
 * fragment sources on request. invalidateAllShaderPrograms compiles both stages through
 * loadShader, links them into a program and records whether the link succeeded, appending any
 * compile or link log to the entry's log. Failures at any step show up as -1 handles, never as
 * exceptions. clearAllShaderPrograms empties the registry, so a later rebuild touches nothing.
 */
package com.badlogic.gdx.graphics.a;

import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.GL20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;

public final class ShaderProgram {
    /**
     * Static list shared by all instances; it is raw-typed, so every read casts to ShaderProgram.
     */
    private static final ArrayList shaderPrograms = new ArrayList<>();
    /**
     * Accumulated compile and link info logs; null until the first failure that produced a
     * non-empty log.
     */
    private String log;
    private boolean isCompiled;
    /**
     * Linked program handle, or -1 when creating or linking the program failed in the last rebuild
     * that got as far as linking.
     */
    private int program;
    /**
     * Handles returned by loadShader; -1 marks a stage that failed to compile.
     */
    private int vertexShaderHandle;
    private int fragmentShaderHandle;
    private String vertexShaderSource;
    private String fragmentShaderSource;
    /**
     * Set just before an entry is rebuilt and cleared right after, so it is false outside
     * invalidateAllShaderPrograms.
     */
    private boolean invalidated;

    // Compiles a shader of the given type; returns its handle, or -1 on failure (the info log is appended to log)
    private int loadShader(int type, String source) {
        GL20 gl = g.graphics.getGL20();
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
            // Writes the compile status into the buffer's first int; 0 means the compile failed.
            gl.glGetShaderiv(shader, GL20.GL_COMPILE_STATUS, intBuffer);
            if (intBuffer.get(0) == 0) {
                gl.glGetShaderiv(shader, GL20.GL_INFO_LOG_LENGTH, intBuffer);
                // The log length counts the terminating null, so 1 means an empty log and only
                // longer logs are appended.
                if (intBuffer.get(0) > 1) {
                    String infoLog = gl.glGetShaderInfoLog(shader);
                    // log is never cleared here, so logs from repeated failed builds pile up one
                    // after another.
                    log = (log == null ? "" : log) + infoLog;
                }
                // Any compile failure returns -1, whether or not a log was produced.
                shader = -1;
            }
        }
        return shader;
    }

    // Recompiles and relinks every registered shader program
    public static void invalidateAllShaderPrograms() {
        // When g.graphics.getGL20() returns null, nothing is rebuilt and every field keeps its value.
        if (g.graphics.getGL20() != null) {
            // Index-based loop over the shared list; entries are rebuilt in registry order.
            for (int index = 0; index < shaderPrograms.size(); index++) {
                ((ShaderProgram) shaderPrograms.get(index)).invalidated = true;
                ShaderProgram shader = (ShaderProgram) shaderPrograms.get(index);
                if (shader.invalidated) {
                    shader.vertexShaderHandle = shader.loadShader(GL20.GL_VERTEX_SHADER, shader.vertexShaderSource);
                    shader.fragmentShaderHandle = shader.loadShader(GL20.GL_FRAGMENT_SHADER, shader.fragmentShaderSource);
                    // Linking runs only when both stages compiled; otherwise isCompiled becomes
                    // false and program keeps its previous value.
                    if (shader.vertexShaderHandle != -1 && shader.fragmentShaderHandle != -1) {
                        GL20 gl = g.graphics.getGL20();
                        // Same convention as loadShader: a 0 program handle from GL becomes -1.
                        int program = gl.glCreateProgram();
                        if (program == 0) {
                            program = -1;
                        } else {
                            gl.glAttachShader(program, shader.vertexShaderHandle);
                            gl.glAttachShader(program, shader.fragmentShaderHandle);
                            gl.glLinkProgram(program);
                            // A fresh 4-byte native-order buffer receives the link status and then
                            // the log length, as in loadShader.
                            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4);
                            byteBuffer.order(ByteOrder.nativeOrder());
                            IntBuffer intBuffer = byteBuffer.asIntBuffer();
                            gl.glGetProgramiv(program, GL20.GL_LINK_STATUS, intBuffer);
                            if (intBuffer.get(0) == 0) {
                                gl.glGetProgramiv(program, GL20.GL_INFO_LOG_LENGTH, intBuffer);
                                if (intBuffer.get(0) > 1) {
                                    shader.log = (shader.log == null ? "" : shader.log) + gl.glGetProgramInfoLog(program);
                                }
                                // A failed link discards the handle, so program can be -1 even
                                // after both stages compiled.
                                program = -1;
                            }
                        }
                        shader.program = program;
                        // isCompiled is true exactly when program holds a linked program handle.
                        if (shader.program == -1) {
                            shader.isCompiled = false;
                        } else {
                            shader.isCompiled = true;
                        }
                    } else {
                        shader.isCompiled = false;
                    }
                    shader.invalidated = false;
                }
            }
        }
    }

    /**
     * Programs dropped from the registry are no longer rebuilt by invalidateAllShaderPrograms().
     */
    public static void clearAllShaderPrograms() {
        // Only the list is emptied; no GL call is made for the programs it held.
        shaderPrograms.clear();
    }
}
