// Stand-in for Minecraft 1.20.1's MemoryModuleType (host): only the members this mod calls.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<Long> f_26325_ = new MemoryModuleType<>();
    public static final MemoryModuleType<DamageSource> f_26381_ = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> f_26382_ = new MemoryModuleType<>();
}
