/*
 * Builds the hover lines for the mech core item from the data on its stack. Fixed usage hints come
 * first, then armor and charge when those keys are present, then the battery, modules, arms and
 * pod from the upgrades decoded by MechUpgrades.load. Whether the stack carries MechCharge decides
 * the fallback passed to load, the same choice FoldedMechBlock makes when the core is placed, so
 * the tooltip and the placed block read a stack's upgrades alike.
 */
package com.dravoro.metromanlives.mech;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * The Copper Mech Core: a double-high item. Placing it puts down a two-block Folded Copper Mech;
 * right-clicking the placed mech unfolds it into the piloted entity.
 */
public class CopperMechCoreItem extends DoubleHighBlockItem {

    public CopperMechCoreItem(Block block, Properties props) {
        super(block, props);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Place it, then right-click to unfold the mech.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Mine it to pick it back up.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Sneak + empty hand on the mech folds it back up.").m_130940_(ChatFormatting.DARK_GRAY));
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("MechHealth")) {
            // Armor is shown against a fixed 500, the same maximum FoldedMechBlockEntity reports;
            // a stored 250.4 shows as "Armor: 250 / 500".
            tooltip.add(Component.m_237113_("Armor: " + Math.round(tag.m_128457_("MechHealth"))
                    + " / " + Math.round(500.0F)).m_130940_(ChatFormatting.GREEN));
        }
        // A stack with MechCharge falls back to LEGACY and any other stack to BASE; when the stack
        // has no tag, load is handed null.
        MechUpgrades u = MechUpgrades.load(tag,
                tag != null && tag.m_128441_("MechCharge") ? MechUpgrades.LEGACY : MechUpgrades.BASE);
        if (tag != null && tag.m_128441_("MechCharge")) {
            // The percentage is worked out in float before rounding against the decoded capacity,
            // so 300 stored with a capacity of 400 shows 75%.
            tooltip.add(Component.m_237113_("Charge: "
                    + Math.round(100f * tag.m_128451_("MechCharge") / u.capacity()) + "%")
                    .m_130940_(ChatFormatting.GOLD));
        }
        tooltip.add(Component.m_237113_("Battery: " + u.batteryName()).m_130940_(ChatFormatting.YELLOW));
        if (u.modules == 0) {
            tooltip.add(Component.m_237113_("Base frame: walk and punch. Fit modules at a Mech Station.")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        // Only modules 1 and 2 are checked, each one listed when has reports it fitted.
        for (int m : new int[]{1, 2}) {
            if (u.has(m)) {
                tooltip.add(Component.m_237113_("+ " + MechUpgrades.moduleName(m)).m_130940_(ChatFormatting.AQUA));
            }
        }
        // Index 0 of each name table counts as nothing fitted and is not listed; any other value
        // indexes ARM_NAMES or POD_NAMES directly.
        if (u.rightArm != 0) {
            tooltip.add(Component.m_237113_("Right arm: " + MechUpgrades.ARM_NAMES[u.rightArm]).m_130940_(ChatFormatting.AQUA));
        }
        if (u.leftArm != 0) {
            tooltip.add(Component.m_237113_("Left arm: " + MechUpgrades.ARM_NAMES[u.leftArm]).m_130940_(ChatFormatting.AQUA));
        }
        if (u.pod != 0) {
            tooltip.add(Component.m_237113_("Shoulder pod: " + MechUpgrades.POD_NAMES[u.pod]).m_130940_(ChatFormatting.AQUA));
        }
    }
}
