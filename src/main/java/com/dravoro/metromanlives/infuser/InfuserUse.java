package com.dravoro.metromanlives.infuser;

import com.dravoro.metromanlives.engineer.Engineering;
import com.dravoro.metromanlives.engineer.ModEngineer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Using the Infuser drains a power back out of its holder.
 *
 * Metro Man: the power is removed, the Infuser is used up and a Filled
 * Infuser is given.
 *
 * Megamind: the power is removed and an Escape Pod is given.
 *
 * Engineer: the engineer powers are extracted and an Engineer Injector is given.
 *
 * The item is recognised by its registry ID.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class InfuserUse {
    /**
     * Matched by registry key, so no item class is needed here.
     */
    private static final ResourceLocation INFUSER = new ResourceLocation("metromanlives", "infuser");

    /**
     * These run in order as the player, so the power is removed before the Filled Infuser is
     * given.
     */
    private static final String[] DRAIN_METRO_MAN = {
            "superpower remove metromanlives:the_savoir_of_metrosity",
            "give @s metromanlives:filled_infuser",
            "execute positioned as @s run playsound minecraft:entity.ender_dragon.death master @s ~ ~ ~ 0.6 1" };

    private static final String[] DRAIN_MEGAMIND = {
            "superpower remove metromanlives:megamind",
            "give @s metromanlives:escape_pod",
            "execute at @s run particle minecraft:electric_spark ~ ~1 ~ 0.5 1 0.5 0.3 120",
            "execute at @s run particle minecraft:dust 0.2 0.5 0.9 1.5 ~ ~1 ~ 0.6 1 0.6 0 80",
            "execute at @s run particle minecraft:reverse_portal ~ ~1 ~ 0.3 0.8 0.3 0.6 60",
            "execute at @s run playsound minecraft:block.beacon.deactivate player @a ~ ~ ~ 1 0.7",
            "execute at @s run playsound minecraft:entity.illusioner.mirror_move player @a ~ ~ ~ 1 0.6",
            "title @s actionbar {\"text\":\"Your brilliance drains back into the Escape Pod.\",\"color\":\"aqua\"}" };

    private InfuserUse() {
    }

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        // Only the main hand, and only on the server. Client-side and off-hand uses fall through
        // untouched.
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer p)
                || !INFUSER.equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_())))
            return;
        // The mm tag wins: a player tagged both mm and eng or mega is drained as Metro Man.
        boolean metroMan = p.m_19880_().contains("mm");
        // Engineer: extract the powers and hand over an Engineer Injector.
        if (!metroMan && p.m_19880_().contains("eng")) {
            // Cancelled so the item's normal use does not also run. The Infuser is not used up in
            // this branch.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            Engineering.extract(p);
            // Drop the injector if the inventory is full.
            if (!p.m_150109_().m_36054_(new ItemStack(ModEngineer.ENGINEER_INJECTOR.get())))
                p.m_36176_(new ItemStack(ModEngineer.ENGINEER_INJECTOR.get()), false);
            p.m_21011_(InteractionHand.MAIN_HAND, true);
            return;
        }
        // Players with none of the tags keep normal item use, because the event is left alone.
        if (!metroMan && !p.m_19880_().contains("mega")) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Only the Metro Man drain uses up the Infuser.
        if (metroMan && !p.m_150110_().f_35937_) stack.m_41774_(1);
        // A permission-4 source built from the player, so the drain commands can run and @s in
        // them means the user.
        CommandSourceStack source = p.m_20203_().m_81325_(4).m_81324_();
        // The Megamind list is reached only with the mega tag, since every other case returned
        // above.
        for (String command : metroMan ? DRAIN_METRO_MAN : DRAIN_MEGAMIND)
            p.f_8924_.m_129892_().m_230957_(source, command);
        p.m_21011_(InteractionHand.MAIN_HAND, true);

    }
}
