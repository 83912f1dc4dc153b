// Stand-in for Minecraft 1.20.1's AgeableMob (host): only the members this mod calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    private int age;

    @Nullable
    public abstract AgeableMob m_142606_(ServerLevel level, AgeableMob partner);

    /**
     * This reads the field on both sides; real clients read the synced baby flag instead.
     */
    public boolean m_6162_() {
        return age < 0;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Age", age);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.age = tag.m_128451_("Age");
    }
}
