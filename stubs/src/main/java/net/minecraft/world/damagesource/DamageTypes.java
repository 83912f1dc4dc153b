// Stand-in for Minecraft 1.20.1's DamageTypes (host): only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> f_268450_ = create("lightning_bolt");
    ResourceKey<DamageType> f_268464_ = create("player_attack");
    /**
     * These paths are the field names, unlike the real keys, so DamageSources never builds them.
     */
    ResourceKey<DamageType> f_268441_ = create("f_268441_");
    ResourceKey<DamageType> f_268493_ = create("f_268493_");
    ResourceKey<DamageType> f_268515_ = create("f_268515_");
    ResourceKey<DamageType> f_268530_ = create("f_268530_");
    ResourceKey<DamageType> f_268612_ = create("f_268612_");
    ResourceKey<DamageType> f_268613_ = create("f_268613_");
    ResourceKey<DamageType> f_268722_ = create("f_268722_");
    ResourceKey<DamageType> f_268724_ = create("f_268724_");

    private static ResourceKey<DamageType> create(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }
}
