// Stand-in for Minecraft 1.20.1's CubeDefinition (host): one box of a CubeListBuilder.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public final class CubeDefinition {
    private final String comment;
    private final int texU;
    private final int texV;
    private final float x;
    private final float y;
    private final float z;
    private final float w;
    private final float h;
    private final float d;
    private final CubeDeformation grow;
    private final boolean mirror;

    CubeDefinition(String comment, int texU, int texV, float x, float y, float z, float w, float h, float d,
                   CubeDeformation grow, boolean mirror) {
        this.comment = comment;
        this.texU = texU;
        this.texV = texV;
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        this.h = h;
        this.d = d;
        this.grow = grow;
        this.mirror = mirror;
    }

    /**
     * The stub passes texW and texH unscaled, while the game's bake multiplies them by the cube's
     * own texture scale.
     */
    ModelPart.Cube bake(int texW, int texH) {
        return new ModelPart.Cube(texU, texV, x, y, z, w, h, d, grow.growX, grow.growY, grow.growZ, mirror,
                texW, texH);
    }
}
