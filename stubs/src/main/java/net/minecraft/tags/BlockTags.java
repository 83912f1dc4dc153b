// Stand-in for Minecraft 1.20.1's BlockTags (host): only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13029_ = bind("sand");
    public static final TagKey<Block> f_13035_ = bind("leaves");
    /**
     * These two tag paths are the field names themselves, not Minecraft tag names.
     */
    public static final TagKey<Block> f_13089_ = bind("f_13089_");
    public static final TagKey<Block> f_13090_ = bind("f_13090_");
    public static final TagKey<Block> f_13106_ = bind("logs");
    public static final TagKey<Block> f_144274_ = bind("dirt");

    private BlockTags() {}

    private static TagKey<Block> bind(String name) { return create(new ResourceLocation("minecraft", name)); }

    public static TagKey<Block> create(ResourceLocation name) { return TagKey.m_203882_(Registries.f_256747_, name); }
}
