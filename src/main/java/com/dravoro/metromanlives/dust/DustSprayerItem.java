package com.dravoro.metromanlives.dust;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The Dust Sprayer: a hand-held sprayer with a tank. Hold right-click to spray
 * the dust cloud, one tank unit per puff.
 *
 * Sneak + right-click reloads from Copper Dust in the player's inventory, each
 * Copper Dust filling DUST_UNITS of the tank.
 */
public final class DustSprayerItem extends Item {

    /** Tank capacity, and the units one Copper Dust adds. */
    static final int TANK = 400;
    static final int DUST_UNITS = 100;

    DustSprayerItem(Item.Properties properties) {
        super(properties);
    }

    static int tank(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // The stored value is clamped to 0..TANK, so a missing tag reads as empty and an
        // out-of-range value cannot overfill or go negative.
        return tag == null ? 0 : Math.max(0, Math.min(TANK, tag.m_128451_("Tank")));
    }

    private static void setTank(ItemStack stack, int units) {
        stack.m_41784_().m_128405_("Tank", units);
    }

    /** One puff: spend one tank unit (none in creative) and spray the cloud.
     *  False when no sprayer is held or the tank is empty; an empty tank clicks. */
    static boolean fire(ServerPlayer player) {
        // The main hand is checked first, so a sprayer in each hand always spends the main-hand
        // tank; with neither, the empty stack makes this return false.
        ItemStack stack = player.m_21205_().m_41720_() instanceof DustSprayerItem
                ? player.m_21205_()
                : player.m_21206_().m_41720_() instanceof DustSprayerItem
                        ? player.m_21206_() : ItemStack.f_41583_;
        if (stack.m_41619_()) return false;

        int tank = tank(stack);
        if (tank <= 0) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11797_, SoundSource.PLAYERS, 0.5f, 1.6f);
            return false;
        }
        // Creative players spray without spending units, so their tank never drops.
        if (!player.m_150110_().f_35937_) {
            setTank(stack, tank - 1);
        }
        DustCloud.spray(player);
        // The hiss plays on every third tick of the player's age, not on every puff, so holding
        // the spray does not stack the sound on each tick.
        if (player.f_19797_ % 3 == 0) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11937_, SoundSource.PLAYERS, 0.25f, 1.8f);
        }
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        int tank = tank(stack);
        // Spraying wins over reloading whenever the player is not sneaking and there is dust left;
        // only a sneak or an empty tank reaches the reload path.
        if (!player.m_6144_() && tank > 0) {
            // The client just consumes the use, because the cloud is only started on the server.
            if (level.f_46443_) return InteractionResultHolder.m_19096_(stack);
            if (player instanceof ServerPlayer sp) DustCloud.keepSpraying(sp);
            return InteractionResultHolder.m_19096_(stack);
        }
        // An empty tank reloads even without sneaking, so a plain right-click on an empty sprayer
        // loads it when Copper Dust is at hand.
        if (reload(level, player, stack)) {
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        if (tank <= 0) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11797_, SoundSource.PLAYERS, 0.5f, 1.6f);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Sneaking with dust left but nothing could be reloaded.
        return InteractionResultHolder.m_19098_(stack);
    }

    /** Top the tank up by taking Copper Dust from the inventory, whole canisters
     *  only (creative fills it outright). False when nothing was loaded. */
    private boolean reload(Level level, Player player, ItemStack stack) {
        int tank = tank(stack);
        // Survival needs room for one whole Copper Dust (tank 301 or more refuses); creative needs
        // only some room, since it fills outright.
        if (tank + DUST_UNITS > TANK && (!player.m_150110_().f_35937_ || tank >= TANK)) {
            return false;
        }
        int gained = 0;
        if (player.m_150110_().f_35937_) {
            gained = TANK - tank;                     // creative fills the tank
        } else {
            Inventory inv = player.m_150109_();
            // The scan stops as soon as another whole Copper Dust would overfill the tank, e.g.
            // tank 150 takes at most 2 Dust and ends at 350.
            for (int i = 0; i < inv.m_6643_() && tank + gained + DUST_UNITS <= TANK; i++) {
                ItemStack s = inv.m_8020_(i);
                if (s.m_150930_(ModDust.COPPER_DUST.get())) {
                    // Takes as many whole Dust as fit: tank 0 with a stack of 7 takes 4, adding
                    // 400 units.
                    int take = Math.min(s.m_41613_(), (TANK - tank - gained) / DUST_UNITS);
                    // Items and the tank change only on the server, but the client runs the same
                    // count so both agree that a reload happened and both play the sound and start
                    // the cooldown.
                    if (!level.f_46443_) s.m_41774_(take);
                    gained += take * DUST_UNITS;
                }
            }
        }
        if (gained <= 0) return false;                // no Copper Dust found
        if (!level.f_46443_) setTank(stack, tank + gained);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11770_, SoundSource.PLAYERS, 0.8f, 0.7f);
        player.m_36335_().m_41524_(this, 15); // no spam-refill
        return true;
    }

    @Override public boolean m_142522_(ItemStack stack) { return tank(stack) < TANK; }
    /**
     * Maps the tank onto the 0..13 bar width: 200 of 400 units gives 6.5, rounded to 7.
     */
    @Override public int m_142158_(ItemStack stack) { return Math.round(13f * tank(stack) / TANK); }
    @Override public int m_142159_(ItemStack stack) { return 0xB8793A; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                                List<Component> tip, TooltipFlag flag) {
        int units = tank(stack);
        // Integer percentage rounds down, so 399 units shows 99%.
        tip.add(Component.m_237113_(units > 0 ? "Tank: " + (units * 100 / TANK) + "%" : "Empty")
                .m_130940_(units > 0 ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237113_("Hold right-click: spray   Sneak + right-click: reload (Copper Dust)")
                .m_130940_(ChatFormatting.GRAY));
    }
}
