// Stand-in for Minecraft 1.20.1's ParticleTypes (host): only the members this mod calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = register("f_123744_", false);
    public static final SimpleParticleType f_123745_ = register("f_123745_", false);
    public static final SimpleParticleType f_123747_ = register("f_123747_", false);
    public static final SimpleParticleType f_123748_ = register("f_123748_", false);
    public static final SimpleParticleType f_123750_ = register("f_123750_", false);
    public static final SimpleParticleType f_123754_ = register("f_123754_", false);
    public static final SimpleParticleType f_123755_ = register("f_123755_", false);
    public static final SimpleParticleType f_123756_ = register("f_123756_", false);
    public static final SimpleParticleType f_123758_ = register("f_123758_", false);
    public static final SimpleParticleType f_123759_ = register("f_123759_", false);
    public static final SimpleParticleType f_123760_ = register("f_123760_", false);
    public static final SimpleParticleType f_123762_ = register("f_123762_", false);
    public static final SimpleParticleType f_123767_ = register("f_123767_", false);
    public static final SimpleParticleType f_123769_ = register("f_123769_", false);
    public static final SimpleParticleType f_123772_ = register("f_123772_", false);
    public static final SimpleParticleType f_123777_ = register("f_123777_", false);
    public static final SimpleParticleType f_123778_ = register("f_123778_", false);
    public static final SimpleParticleType f_123783_ = register("f_123783_", false);
    public static final SimpleParticleType f_123789_ = register("f_123789_", false);
    public static final SimpleParticleType f_123790_ = register("f_123790_", false);
    public static final SimpleParticleType f_123792_ = register("f_123792_", false);
    public static final SimpleParticleType f_123795_ = register("f_123795_", false);
    public static final SimpleParticleType f_123796_ = register("f_123796_", false);
    public static final SimpleParticleType f_123797_ = register("f_123797_", false);
    public static final SimpleParticleType f_123803_ = register("f_123803_", false);
    public static final SimpleParticleType f_123809_ = register("f_123809_", false);
    public static final SimpleParticleType f_123810_ = register("f_123810_", false);
    public static final SimpleParticleType f_123812_ = register("f_123812_", false);
    public static final SimpleParticleType f_123813_ = register("f_123813_", false);
    public static final SimpleParticleType f_123815_ = register("f_123815_", false);
    public static final SimpleParticleType f_175821_ = register("f_175821_", false);
    public static final SimpleParticleType f_175828_ = register("f_175828_", false);
    public static final SimpleParticleType f_175829_ = register("f_175829_", false);
    public static final SimpleParticleType f_175830_ = register("f_175830_", false);
    public static final SimpleParticleType f_175834_ = register("f_175834_", false);
    public static final SimpleParticleType f_235902_ = register("f_235902_", false);
    public static final ParticleType<BlockParticleOption> f_123794_ = register("f_123794_", new ParticleType<BlockParticleOption>(false) {});
    public static final ParticleType<BlockParticleOption> f_123814_ = register("f_123814_", new ParticleType<BlockParticleOption>(false) {});
    public static final ParticleType<ItemParticleOption> f_123752_ = register("f_123752_", new ParticleType<ItemParticleOption>(false) {});
    public static final ParticleType<DustParticleOptions> f_123811_ = register("f_123811_", new ParticleType<DustParticleOptions>(false) {});

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return register(name, new SimpleParticleType(overrideLimiter));
    }

    /**
     * Registers under minecraft: plus the field name, not under Minecraft's own particle ids, so a
     * lookup by a Minecraft particle id finds nothing here.
     */
    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.m_122961_(BuiltInRegistries.f_257034_, new ResourceLocation("minecraft", name), type);
    }
}
