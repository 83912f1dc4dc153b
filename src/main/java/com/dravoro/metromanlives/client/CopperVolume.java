package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * A 128x128x128 grid packed into a 16x8 grid of 128x128 tiles in a 2048x1024
 * single-channel (R8) GL texture - slice z lives at tile (z%16, z/16).
 */
final class CopperVolume
{
    /** Voxel edge length. */
    static final int SIZE = 128;
    private static final int TILES_X = 16;
    static final int TEX_W = SIZE * TILES_X; // 2048
    static final int TEX_H = SIZE * 8;       // 1024

    private static int textureId = -1;
    private static ByteBuffer data;

    /** World coordinate of the volume's min corner; updated each begin(). */
    static int originX;
    static int originY;
    static int originZ;

    private CopperVolume() {}

    static int textureId()
    {
        return textureId;
    }

    /** Clears the CPU-side grid and records the origin. Caller then mark()s and upload()s. */
    static void begin(int ox, int oy, int oz)
    {
        RenderSystem.assertOnRenderThread();
        if (data == null)
        {
            // The buffer is allocated once (2048 * 1024 = 2,097,152 bytes) and reused by every
            // later begin() until free().
            data = MemoryUtil.memAlloc(TEX_W * TEX_H);
        }
        // Zero means an empty voxel, so each pass starts from an all-empty grid.
        MemoryUtil.memSet(data, 0);
        originX = ox;
        originY = oy;
        originZ = oz;
    }

    /**
     * Marks the voxel at a world coordinate as full (255). Out-of-range coordinates
     * are ignored.
     */
    static void mark(int wx, int wy, int wz)
    {
        mark(wx, wy, wz, 255);
    }

    /**
     * As {@link #mark(int, int, int)}, but writes a specific byte value. A voxel keeps
     * the highest value written to it.
     */
    static void mark(int wx, int wy, int wz, int value)
    {
        int x = wx - originX;
        int y = wy - originY;
        int z = wz - originZ;
        // Coordinates are relative to the origin recorded by begin(). Anything outside the
        // 128-cube is silently dropped.
        if (x < 0 || y < 0 || z < 0 || x >= SIZE || y >= SIZE || z >= SIZE)
        {
            return;
        }
        // Slice z sits in tile column z % 16 and tile row z / 16, offset by x and y within that
        // tile. For example, z = 37 gives tile (5, 2), so tx = 640 + x and ty = 256 + y.
        int tx = (z % TILES_X) * SIZE + x;
        int ty = (z / TILES_X) * SIZE + y;
        // The index is row-major across the whole 2048-wide texture. The largest index, 1023 *
        // 2048 + 2047, is the last byte of the buffer.
        int i = ty * TEX_W + tx;
        // The stored byte is compared as unsigned, so a later lower value never overwrites a
        // higher one. Values are expected to be in 0..255. This requires begin() to have run
        // first, because data is null until then.
        if ((data.get(i) & 0xFF) < value)
        {
            data.put(i, (byte) value);
        }
    }

    /**
     * Uploads the CPU grid to the GL texture, created on first use.
     */
    static void upload()
    {
        RenderSystem.assertOnRenderThread();
        // -1 means no texture exists yet. The first upload allocates storage, and later uploads
        // only overwrite it.
        boolean create = textureId == -1;
        if (create)
        {
            textureId = TextureUtil.generateTextureId();
        }
        GlStateManager._bindTexture(textureId);
        if (create)
        {
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        }
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
        // Texels are single bytes, so rows are read with no padding. The setting is put back to 4
        // afterwards so other uploads see the usual default.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 1);
        // GL reads from the buffer's position, so the buffer is rewound to upload it from the
        // first byte.
        data.rewind();
        if (create)
        {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_R8, TEX_W, TEX_H, 0, GL11.GL_RED, GL11.GL_UNSIGNED_BYTE, data);
        }
        else
        {
            // Storage already has the same size and format, so it is overwritten in place instead
            // of being reallocated.
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, TEX_W, TEX_H, GL11.GL_RED, GL11.GL_UNSIGNED_BYTE, data);
        }
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
        GlStateManager._bindTexture(0);
    }

    /** Releases the GL texture and CPU buffer. Safe to call when already freed. */
    static void free()
    {
        RenderSystem.assertOnRenderThread();
        if (textureId != -1)
        {
            TextureUtil.releaseTextureId(textureId);
            // Resetting to -1 makes the next upload() create a fresh texture.
            textureId = -1;
        }
        if (data != null)
        {
            MemoryUtil.memFree(data);
            // Nulling the buffer makes the next begin() allocate a new one and lets free() run
            // twice harmlessly.
            data = null;
        }
    }
}
