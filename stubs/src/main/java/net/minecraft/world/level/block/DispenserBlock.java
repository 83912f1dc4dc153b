// Stand-in for Minecraft 1.20.1's DispenserBlock (host): only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockSourceImpl;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class DispenserBlock extends BaseEntityBlock {
    public static final DirectionProperty f_52659_ = DirectionProperty.m_61546_("facing", d -> true);
    public static final BooleanProperty f_52660_ = BooleanProperty.m_61465_("triggered");
    private static final Map<Item, DispenseItemBehavior> DISPENSER_REGISTRY = new HashMap<>();
    private static final DispenseItemBehavior DEFAULT_BEHAVIOR = new DefaultDispenseItemBehavior();

    public static void m_52672_(ItemLike item, DispenseItemBehavior behavior) {
        synchronized (DISPENSER_REGISTRY) {
            DISPENSER_REGISTRY.put(item.m_5456_(), behavior);
        }
    }

    public DispenserBlock(Properties properties) {
        super(properties);
        this.m_49959_(this.m_49966_().m_61124_(f_52659_, Direction.NORTH).m_61124_(f_52660_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52659_, f_52660_);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DispenserBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        boolean powered = level.m_276867_(pos) || level.m_276867_(pos.m_7494_());
        boolean triggered = state.m_61143_(f_52660_);
        if (powered && !triggered) {
            level.m_186460_(pos, this, 4);
            level.m_7731_(pos, state.m_61124_(f_52660_, true), 4);
        } else if (!powered && triggered) {
            level.m_7731_(pos, state.m_61124_(f_52660_, false), 4);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        this.dispenseFrom(level, pos);
    }

    protected void dispenseFrom(ServerLevel level, BlockPos pos) {
        if (!(level.m_7702_(pos) instanceof DispenserBlockEntity be)) return;
        int slot = be.randomSlot(level.f_46441_);
        // When no slot holds an item, Minecraft plays the dispenser's failure sound and emits a
        // game event; this stub just returns with no feedback.
        if (slot < 0) return;
        ItemStack stack = be.m_8020_(slot);
        // Minecraft skips this write when the behaviour is its no-op behaviour; this stub always
        // stores whatever the behaviour returns.
        be.m_6836_(slot, behaviorFor(stack).m_6115_(new BlockSourceImpl(level, pos), stack));
    }

    protected DispenseItemBehavior behaviorFor(ItemStack stack) {
        synchronized (DISPENSER_REGISTRY) {
            return DISPENSER_REGISTRY.getOrDefault(stack.m_41720_(), DEFAULT_BEHAVIOR);
        }
    }
}
