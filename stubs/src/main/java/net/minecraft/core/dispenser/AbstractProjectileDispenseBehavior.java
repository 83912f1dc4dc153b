// Stand-in for Minecraft 1.20.1's AbstractProjectileDispenseBehavior (host): only the members this mod calls.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockSource;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;

/**
 * Does not override m_6823_, so launching is silent here, while Minecraft's version overrides it
 * to play the launch sound.
 */
public abstract class AbstractProjectileDispenseBehavior extends DefaultDispenseItemBehavior {
    @Override
    public ItemStack m_7498_(BlockSource source, ItemStack stack) {
        Level level = source.m_7727_();
        Direction direction = source.m_6414_().m_61143_(DispenserBlock.f_52659_);
        Position position = dispensePosition(source, direction);
        Projectile projectile = m_6895_(level, position, stack);
        projectile.m_6686_(direction.m_122429_(), direction.m_122430_() + 0.1F, direction.m_122431_(), m_7104_(), m_7101_());
        level.m_7967_(projectile);
        stack.m_41774_(1);
        return stack;
    }

    protected abstract Projectile m_6895_(Level level, Position position, ItemStack stack);

    protected float m_7101_() {
        return 6.0F;
    }

    protected float m_7104_() {
        return 1.1F;
    }
}
