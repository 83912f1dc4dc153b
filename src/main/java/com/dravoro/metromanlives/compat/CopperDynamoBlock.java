/*
 * Defines the placed dynamo block, a pillar whose AXIS state property sets both the Create
 * rotation axis and the two faces that accept a shaft. Its block entity type comes from
 * CreateCompat.DYNAMO_BE, so the block works only once CreateCompat has registered that type. The
 * entity does the energy work, while this class supplies the shape, the drop and the item tooltip.
 */
package com.dravoro.metromanlives.compat;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** The Copper Dynamo: spin its shaft with Create; it makes Forge Energy. */
public class CopperDynamoBlock extends RotatedPillarKineticBlock
        implements IBE<CopperDynamoBlockEntity> {

    /** Slightly inset from a full block on every side. */
    private static final VoxelShape SHAPE = m_49796_(1, 1, 1, 15, 15, 15);

    public CopperDynamoBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // Create reads this to decide which axis the kinetic network spins this block on; it is
        // simply the placed AXIS, so changing that state property changes the shaft direction.
        return state.m_61143_(AXIS);
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos,
                                   BlockState state, Direction face) {
        // True for both opposite faces along AXIS and false for the four side faces, so shafts and
        // gears connect only at the two ends.
        return face.m_122434_() == state.m_61143_(AXIS);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level,
                              BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public Class<CopperDynamoBlockEntity> getBlockEntityClass() {
        return CopperDynamoBlockEntity.class;
    }

    @Override
    @SuppressWarnings("unchecked")
    public BlockEntityType<? extends CopperDynamoBlockEntity> getBlockEntityType() {
        // The unchecked cast holds because DYNAMO_BE is declared as a BlockEntityType of
        // CopperDynamoBlockEntity.
        return (BlockEntityType<? extends CopperDynamoBlockEntity>)
                CreateCompat.DYNAMO_BE.get();
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // Always yields exactly one dynamo item, whatever the loot parameters are.
        return List.of(new ItemStack(this));
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level,
                        List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237113_("Turn its shaft with Create to make FE")
                .m_130940_(ChatFormatting.GOLD));
        // The 2 is typed in by hand, while the stress figure comes from CreateCompat.STRESS
        // truncated to int, so changing FE_PER_RPM needs this text changed too.
        lines.add(Component.m_237113_("2 FE per tick per RPM, " + (int) CreateCompat.STRESS + " stress per RPM")
                .m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237113_("Powers a Mech Station or any FE machine it touches")
                .m_130940_(ChatFormatting.GRAY));
    }
}
