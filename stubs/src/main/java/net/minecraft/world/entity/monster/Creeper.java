// Stand-in for Minecraft 1.20.1's Creeper (host): only the members this mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    private boolean ignited;

    public void m_32312_() {
        this.ignited = true;
    }

}
