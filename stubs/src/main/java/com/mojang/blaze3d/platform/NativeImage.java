// Stand-in for Minecraft 1.20.1's NativeImage (host): only the members this mod calls. Pixels live in a plain int array.
package com.mojang.blaze3d.platform;

/**
 * close frees nothing and pixel reads still work after it, whereas Minecraft's close frees native
 * memory and later reads throw.
 */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[Math.max(0, width) * Math.max(0, height)];
    }

    public int m_84982_() {
        return width;
    }

    public int m_85084_() {
        return height;
    }

    public int m_84985_(int x, int y) {
        check(x, y);
        return pixels[x + y * width];
    }

    public void m_84988_(int x, int y, int abgr) {
        check(x, y);
        pixels[x + y * width] = abgr;
    }

    public void m_85045_(int level, boolean opaque) {
    }

    private void check(int x, int y) {
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IllegalArgumentException(String.format(java.util.Locale.ROOT,
                    "(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
    }

    @Override
    public void close() {
    }
}
