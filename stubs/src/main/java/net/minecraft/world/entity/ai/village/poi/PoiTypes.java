// Stand-in for Minecraft 1.20.1's PoiTypes (host): only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class PoiTypes {
    public static final ResourceKey<PoiType> f_218061_ = ResourceKey.m_135785_(Registries.f_256805_, new ResourceLocation("meeting"));
}
