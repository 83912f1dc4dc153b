// Stand-in for Minecraft 1.20.1's Uniform (host): only the members this mod calls. Values are kept; no GL upload.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

/**
 * Int values land in the same float array here, while Minecraft keeps int uniforms in a separate
 * int buffer.
 */
public class Uniform {
    private final String name;
    private final float[] values;

    public Uniform(String name, int count) {
        this.name = name;
        this.values = new float[count];
    }

    public String m_85599_() {
        return name;
    }

    public void m_7971_(int x, int y) {
        values[0] = x;
        values[1] = y;
    }

    public void m_5889_(float x, float y, float z) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }

    public void m_5805_(float x, float y, float z, float w) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
        values[3] = w;
    }

    public void m_5941_(float[] v) {
        System.arraycopy(v, 0, values, 0, Math.min(v.length, values.length));
    }

    public void m_5679_(Matrix4f m) {
        m.get(values);
    }
}
