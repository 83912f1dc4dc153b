// Stand-in for Minecraft 1.20.1's BufferUploader (host): only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void m_231209_(BufferBuilder.RenderedBuffer buffer) {
        buffer.m_231200_();
    }
}
