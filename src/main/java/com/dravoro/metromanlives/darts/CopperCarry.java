package com.dravoro.metromanlives.darts;

import com.dravoro.metromanlives.carry.Carry;
import com.dravoro.metromanlives.mech.MechAura;
import com.dravoro.metromanlives.observatory.Observatory;
import com.dravoro.metromanlives.trap.Traps;
import com.dravoro.metromanlives.warsuit.Warsuit;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

/**
 * Every 5 ticks, works out a carry rate for each player tagged "mm" from the copper items in
 * their inventory (tag family metromanlives:copper_held_0..4) and the other aura sources, and
 * publishes it as the player's mml_carry score.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class CopperCarry {
    /* Carry rate per copper tier, lowest tier first. */
    private static final int[] NEAR_RATE = {3, 12, 62, 125, 250};

    private static final TagKey<Item>[] TIERS = new TagKey[]{
        ItemTags.create(new ResourceLocation("metromanlives", "copper_held_0")),
        ItemTags.create(new ResourceLocation("metromanlives", "copper_held_1")),
        ItemTags.create(new ResourceLocation("metromanlives", "copper_held_2")),
        ItemTags.create(new ResourceLocation("metromanlives", "copper_held_3")),
        ItemTags.create(new ResourceLocation("metromanlives", "copper_held_4"))
    };

    private CopperCarry() {
    }

    /**
     * Carry rate for a copper item (0 if it's not one). Highest tier present wins.
     */
    public static int itemRate(ItemStack stack) {
        if (stack.m_41619_()) {
            return 0;
        }
        for (int t = TIERS.length - 1; t >= 0; t--) {
            if (stack.m_204117_(TIERS[t])) {
                return NEAR_RATE[t];
            }
        }
        return 0;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) {
            return;
        }
        // Runs on every fifth tick of the player's own tick count, so the score lags by at most 4
        // ticks.
        if (!(event.player instanceof ServerPlayer player) || player.f_19797_ % 5 != 0) {
            return;
        }

        int rate = 0;
        // Players without the "mm" tag keep a rate of 0, which still clears any score they held
        // before.
        if (player.m_19880_().contains("mm")) {
            Inventory inv = player.m_150109_();
            // The scan stops early once the top tier's rate is reached, since nothing in the
            // inventory can beat it.
            for (int i = 0; i < inv.m_6643_() && rate < NEAR_RATE[NEAR_RATE.length - 1]; i++) {
                ItemStack stack = inv.m_8020_(i);
                if (stack.m_41619_()) {
                    continue;
                }
                // Tiers are walked from the highest down, and a tier is only tested when it would
                // raise the rate, so the first match is the best this stack can give.
                for (int t = TIERS.length - 1; t >= 0; t--) {
                    if (NEAR_RATE[t] > rate && stack.m_204117_(TIERS[t])) {
                        rate = NEAR_RATE[t];
                        break;
                    }
                }
            }
            /* The strongest of all aura sources wins. */
            rate = Math.max(rate, MechAura.rate(player));
            rate = Math.max(rate, Warsuit.auraRate(player));
            rate = Math.max(rate, Traps.carryRate(player));
            rate = Math.max(rate, Carry.copperRate(player));
            rate = Math.max(rate, Observatory.domeRate(player));
        }

        /* Published through the mml_carry objective, which is created only once there's a
           non-zero rate to report. */
        String obj = "mml_carry";
        Scoreboard sb = player.m_36329_();
        Objective o = sb.m_83477_(obj);
        // With no objective yet and nothing to report, nothing is created; once the objective
        // exists, a rate of 0 is written like any other value.
        if (o == null) {
            if (rate == 0) {
                return;
            }
            o = sb.m_83436_(obj, ObjectiveCriteria.f_83588_, Component.m_237113_(obj), ObjectiveCriteria.RenderType.INTEGER);
        }
        Score score = sb.m_83471_(player.m_6302_(), o);
        // Writing only on change avoids a scoreboard update every 5 ticks for an unchanged value.
        if (score.m_83400_() != rate) {
            score.m_83402_(rate);
        }
    }
}
