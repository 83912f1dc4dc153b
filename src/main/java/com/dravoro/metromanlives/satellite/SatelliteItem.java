/*
 * An item for a satellite, carrying relay and mega flags that are fixed at construction; the
 * shorter constructors default the missing flags to false. The flags choose one of four tooltip
 * sets and decide whether the stack glows.
 */
package com.dravoro.metromanlives.satellite;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class SatelliteItem extends Item {
    final boolean relay;
    final boolean mega;

    public SatelliteItem(Properties props) {
        this(props, false);
    }

    public SatelliteItem(Properties props, boolean relay) {
        this(props, relay, false);
    }

    public SatelliteItem(Properties props, boolean relay, boolean mega) {
        super(props);
        this.relay = relay;
        this.mega = mega;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tips, TooltipFlag flag) {
        // Mega and relay together are tested first, since either single-flag branch would
        // otherwise catch that case. Each branch adds a gray lead line and then a dark-aqua line
        // whose translation takes the listed numbers as arguments.
        if (mega && relay) {
            tips.add(Component.m_237115_("item.metromanlives.mega_relay_satellite.tip").m_130940_(ChatFormatting.GRAY));
            tips.add(Component.m_237110_("item.metromanlives.mega_relay_satellite.tip2",
                    1250, 750, 1000).m_130940_(ChatFormatting.DARK_AQUA));
            tips.add(Component.m_237115_("item.metromanlives.mega_relay_satellite.tip3").m_130940_(ChatFormatting.AQUA));
        } else if (mega) {
            tips.add(Component.m_237115_("item.metromanlives.mega_satellite.tip").m_130940_(ChatFormatting.GRAY));
            tips.add(Component.m_237110_("item.metromanlives.mega_satellite.tip2",
                    1250, 750, 1000).m_130940_(ChatFormatting.DARK_AQUA));
            tips.add(Component.m_237115_("item.metromanlives.mega_satellite.tip3").m_130940_(ChatFormatting.RED));
        } else if (relay) {
            tips.add(Component.m_237115_("item.metromanlives.relay_satellite.tip").m_130940_(ChatFormatting.GRAY));
            tips.add(Component.m_237110_("item.metromanlives.relay_satellite.tip2", 1.5f, 300)
                    .m_130940_(ChatFormatting.DARK_AQUA));
        } else {
            tips.add(Component.m_237115_("item.metromanlives.megamind_satellite.tip").m_130940_(ChatFormatting.GRAY));
            tips.add(Component.m_237110_("item.metromanlives.megamind_satellite.tip2",
                    500, 300, 300).m_130940_(ChatFormatting.DARK_AQUA));
        }
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // only the mega satellites glow; the smaller satellites stay plain
        return mega;
    }
}
