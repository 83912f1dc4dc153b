// Stand-in for Minecraft 1.20.1's AbstractTexture (host): only the members this mod calls. No GL: ids are counted locally.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.TextureUtil;

public abstract class AbstractTexture implements AutoCloseable {
    protected int f_117950_ = -1;

    public int m_117963_() {
        if (f_117950_ == -1) {
            f_117950_ = TextureUtil.generateTextureId();
        }
        return f_117950_;
    }

    public void m_117964_() {
        if (f_117950_ != -1) {
            TextureUtil.releaseTextureId(f_117950_);
            f_117950_ = -1;
        }
    }

    @Override
    public void close() {
    }
}
