// Stand-in for Minecraft 1.20.1's DragonFireball (host): only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class DragonFireball extends AbstractHurtingProjectile {
    public DragonFireball(EntityType<? extends DragonFireball> type, Level level) {
        super(type, level);
    }

    public DragonFireball(Level level, LivingEntity shooter, double xPower, double yPower, double zPower) {
        super(EntityType.f_20561_, shooter, xPower, yPower, zPower, level);
    }
}
