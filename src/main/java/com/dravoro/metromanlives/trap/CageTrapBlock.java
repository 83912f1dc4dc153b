/*
 * Pressure-plate trap that ties TrapPlateBlock's springing to CageBuilder. Each instance is bound
 * to one Kind at construction, and spring passes the plate's own position as the cage's feet, so
 * the floor layer goes one block under the plate and the walls ring it two blocks out. The tooltip
 * reads the same Kind, so its bars name, gas line and lifetime follow the enum values.
 */
package com.dravoro.metromanlives.trap;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Trap plate whose springing builds a {@link CageBuilder} cage at the plate.
 * The variant it uses is a {@link CageBuilder.Kind} picked at construction.
 */
public class CageTrapBlock extends TrapPlateBlock {

    final CageBuilder.Kind kind;

    public CageTrapBlock(BlockBehaviour.Properties props, CageBuilder.Kind kind) {
        super(props);
        this.kind = kind;
    }

    @Override
    protected void spring(ServerLevel level, BlockPos pos, @Nullable LivingEntity victim) {
        // The victim is ignored: the cage is always centred on the plate, wherever the entity
        // stands.
        CageBuilder.build(level, pos, kind);
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        // Tier 2 and any higher tier share the default label.
        String bars = switch (kind.tier) {
            case 0 -> "copper";
            case 1 -> "compressed copper";
            default -> "super compressed copper";
        };
        tooltip.add(Component.m_237113_("Springs a cage of " + bars + " bars on whoever steps on it.")
                .m_130938_(s -> s.m_178520_(0xD9773A)));
        if (kind.gas) {
            tooltip.add(Component.m_237113_("Then floods it with copper dust.")
                    .m_130938_(s -> s.m_178520_(0x4FB89A)));
        }
        // lifeTicks was built as seconds times 20, so dividing restores seconds: COPPER 1200 ticks
        // shows 60 s.
        tooltip.add(Component.m_237113_("Lasts " + (kind.lifeTicks / 20) + " s. Arms 3 s after placing; redstone fires it too.")
                .m_130940_(ChatFormatting.GRAY));
    }
}
