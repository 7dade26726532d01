package com.badlogic.gdx.graphics;

import java.nio.IntBuffer;

/**
 * Stand-in for the engine's GL interface: the shader calls graphics/a/a.java makes.
 */
public interface b {
	int glCreateShader(int type);

	void glShaderSource(int shader, String source);

	void glCompileShader(int shader);

	void glGetShaderiv(int shader, int name, IntBuffer params);

	String glGetShaderInfoLog(int shader);

	int glCreateProgram();

	void glAttachShader(int program, int shader);

	void glLinkProgram(int program);

	void glGetProgramiv(int program, int name, IntBuffer params);

	String glGetProgramInfoLog(int program);
}
