/*
 * Registers an op-level-2 command with four branches: right, left and pod each take one word
 * matched against a MechUpgrades id table, and swap takes no argument. Every branch calls fit with
 * a slot code from 0 to 3. fit finds the target mech, builds a new MechUpgrades from the mech's
 * current one, sets it back and reports the resulting arms and pod.
 */
package com.dravoro.metromanlives.mech;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * "/mecharm" (op 2) fits arms or a shoulder pod to a Copper Mech, or swaps its arms. Acts on the
 * mech the player is riding, or else one within 6 blocks.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class MechArmCommand {

    private MechArmCommand() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The pod branch reuses the argument name "arm" because fit reads that name for slots 0 to
        // 2. Suggestions come from ARM_IDS or POD_IDS to match the table fit searches.
        event.getDispatcher().register(Commands.m_82127_("mecharm")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("right").then(Commands.m_82129_("arm", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(Arrays.asList(MechUpgrades.ARM_IDS), b))
                        .executes(c -> fit(c, 0))))
                .then(Commands.m_82127_("left").then(Commands.m_82129_("arm", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(Arrays.asList(MechUpgrades.ARM_IDS), b))
                        .executes(c -> fit(c, 1))))
                .then(Commands.m_82127_("pod").then(Commands.m_82129_("arm", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(Arrays.asList(MechUpgrades.POD_IDS), b))
                        .executes(c -> fit(c, 2))))
                .then(Commands.m_82127_("swap").executes(c -> fit(c, 3))));
    }

    /**
     * Slot codes are 0 for the right arm, 1 for the left arm, 2 for the pod and 3 for swap.
     */
    private static int fit(CommandContext<CommandSourceStack> c, int slot) throws CommandSyntaxException {
        // Throws when the command source is not a player, which Brigadier reports as a command
        // error.
        ServerPlayer player = c.getSource().m_81375_();
        CopperMechEntity mech = player.m_20202_() instanceof CopperMechEntity m ? m : null;
        if (mech == null) {
            // Searches the player's bounding box grown by 6 in every direction. When several mechs
            // are inside, the first one in the returned list is used, which need not be the
            // nearest.
            List<CopperMechEntity> near = player.m_9236_().m_45976_(CopperMechEntity.class,
                    player.m_20191_().m_82400_(6.0));
            mech = near.isEmpty() ? null : near.get(0);
        }
        if (mech == null) {
            c.getSource().m_81352_(Component.m_237113_("Get in a Copper Mech (or stand next to one) first."));
            return 0;
        }
        MechUpgrades u = mech.getUpgrades();
        if (slot == 3) {
            u = u.swapArms();
        } else {
            String id = StringArgumentType.getString(c, "arm");
            // The type is the id's position in the chosen table. Matching is exact, case included,
            // and an unknown id gives -1.
            int type = Arrays.asList(slot == 2 ? MechUpgrades.POD_IDS : MechUpgrades.ARM_IDS).indexOf(id);
            if (type < 0) {
                c.getSource().m_81352_(Component.m_237113_(
                        "No such " + (slot == 2 ? "pod launcher" : "arm") + ": " + id));
                return 0;
            }
            // withArm gets 0 for slot 0 and 1 for slot 1, the same numbering as the slot code.
            u = slot == 2 ? u.withPod(type) : u.withArm(slot == 0 ? 0 : 1, type);
        }
        mech.setUpgrades(u);
        // u has been reassigned, so the lambda below needs this effectively final copy to capture.
        final MechUpgrades fitted = u;
        // The feedback is not broadcast to other ops. The names are looked up by index, so the
        // fitted values must fall inside the name tables.
        c.getSource().m_288197_(() -> Component.m_237113_("Right arm: " + MechUpgrades.ARM_NAMES[fitted.rightArm]
                + ", left arm: " + MechUpgrades.ARM_NAMES[fitted.leftArm]
                + ", pod: " + MechUpgrades.POD_NAMES[fitted.pod]), false);
        // Returns 1 on success; each failure path above returns 0.
        return 1;
    }
}
