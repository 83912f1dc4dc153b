/*
 * Binds a TrapPlateBlock to one NetType. When the plate fires, spring ensnares the player who
 * stepped on it or, for a redstone trigger, the closest eligible LivingEntity in range. It passes
 * null as the third argument to Traps.ensnare, where a thrown net passes the m_19749_ result.
 */
package com.dravoro.metromanlives.trap;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;

/**
 * A plate trap loaded with a net. Once armed, a player stepping on it ensnares that player; a redstone signal
 * springs it on the nearest living entity within reach.
 */
public class NetSnareBlock extends TrapPlateBlock {
    /**
     * Package-private and fixed per block. It is the NetType handed to Traps.ensnare and supplies
     * the tooltip color.
     */
    final NetType type;

    public NetSnareBlock(BlockBehaviour.Properties props, NetType type) {
        super(props);
        this.type = type;
    }

    @Override
    protected void spring(ServerLevel level, BlockPos pos, @Nullable LivingEntity victim) {
        if (victim == null) {
            // With no stepping player, the box is the block's cell grown by 2.5 on every side, and
            // the entity with the smallest m_20238_ to pos.m_252807_() wins. For example, an
            // entity at 1.0 beats one at 2.0; on a tie, the one met first in the list wins. An
            // empty box leaves victim null, and then nothing happens.
            victim = level.m_6443_(LivingEntity.class, new AABB(pos).m_82400_(2.5),
                            e -> !(e instanceof ArmorStand) && !e.m_5833_())
                    .stream().min(Comparator.comparingDouble(e -> e.m_20238_(pos.m_252807_()))).orElse(null);
        }
        if (victim != null) {
            Traps.ensnare(victim, type, null);
        }
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("A hidden net. Snaps up around whoever steps on it.").m_130938_(s -> s.m_178520_(type.color)));
        tooltip.add(Component.m_237113_("Arms 3 s after placing; redstone fires it too.").m_130940_(ChatFormatting.GRAY));
    }
}
