// Stand-in for Minecraft 1.20.1's DefaultDispenseItemBehavior (host): only the members this mod calls.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockSource;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.phys.Vec3;

public class DefaultDispenseItemBehavior implements DispenseItemBehavior {
    @Override
    public final ItemStack m_6115_(BlockSource source, ItemStack stack) {
        ItemStack out = m_7498_(source, stack);
        m_6823_(source);
        return out;
    }

    protected ItemStack m_7498_(BlockSource source, ItemStack stack) {
        Direction direction = source.m_6414_().m_61143_(DispenserBlock.f_52659_);
        Position position = dispensePosition(source, direction);
        ItemStack one = stack.m_41620_(1);
        m_123378_(source.m_7727_(), one, 6, direction, position);
        return stack;
    }

    static Position dispensePosition(BlockSource source, Direction direction) {
        return new Vec3(source.m_7096_() + 0.7 * direction.m_122429_(), source.m_7098_() + 0.7 * direction.m_122430_(),
                source.m_7094_() + 0.7 * direction.m_122431_());
    }

    /**
     * Ignores speed: unlike Minecraft's version, the motion gets no random spread scaled by it.
     */
    public static void m_123378_(Level level, ItemStack stack, int speed, Direction direction, Position position) {
        double y = position.m_7098_() - (direction.m_122434_() == Direction.Axis.Y ? 0.125 : 0.15625);
        ItemEntity item = new ItemEntity(level, position.m_7096_(), y, position.m_7094_(), stack);
        double v = level.f_46441_.m_188500_() * 0.1 + 0.2;
        item.m_20334_(direction.m_122429_() * v, 0.2, direction.m_122431_() * v);
        level.m_7967_(item);
    }

    protected void m_6823_(BlockSource source) {
    }
}
