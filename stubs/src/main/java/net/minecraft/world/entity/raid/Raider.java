// Stand-in for Minecraft 1.20.1's Raider (host): only the members this mod calls.
package net.minecraft.world.entity.raid;

import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class Raider extends Monster {
    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    @Nullable
    private Raid raid;

    @Nullable
    public Raid m_37885_() {
        return raid;
    }

}
