// Stand-in for Minecraft 1.20.1's RenderTarget (host): only the members this mod calls. No GL: sizes only.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int f_83915_;
    public int f_83916_;
    public int f_83920_ = -1;
    private final boolean useDepth;
    private int depthBufferId = -1;

    public RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void m_83941_(int width, int height, boolean clearError) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }

    public void m_83930_() {
        this.f_83920_ = -1;
        this.depthBufferId = -1;
    }

    public int m_83980_() {
        return depthBufferId;
    }
}
