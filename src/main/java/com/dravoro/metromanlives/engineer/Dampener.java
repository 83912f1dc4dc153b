/*
 * Applies a Dampener dart hit, choosing the effect from the target's entity tags. The tags are
 * checked in the order mm or mm_titan, then mega, then eng, and only the first match acts. A
 * player with a matching tag gets a power-specific effect and a red translated message. Anything
 * else gets two timed effects. Particles and a sound always play, and the shooter is awarded
 * engineer/lights_out only when a tagged player other than themselves was hit.
 */
package com.dravoro.metromanlives.engineer;

import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.megamind.MegamindEvents;
import com.dravoro.metromanlives.metro.MmPower;
import com.dravoro.metromanlives.nano.ModNano;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A Dampener dart hit. Metro Man forgets his powers for a while, Megamind's mod items go on
 * cooldown, an engineer's powers are dampened; any other target gets weakness and slowness.
 * Every hit shows a nanite burst and a chime.
 */
public final class Dampener {

    /**
     * 600 ticks, which is 30 s at 20 ticks per second. The same length is used for the cooldowns,
     * the dampening and the fallback effects.
     */
    public static final int TICKS = 20 * 30;

    private Dampener() {}

    public static void hit(LivingEntity target, Entity shooter) {
        // Client-side calls stop here, so every effect below happens on the server only.
        if (!(target.m_9236_() instanceof ServerLevel level)) return;
        boolean signaled = false;
        if (target instanceof ServerPlayer served) {
            Set<String> tags = served.m_19880_();
            if (tags.contains("mm") || tags.contains("mm_titan")) {
                // Each unlocked speed node shortens the amnesia by 5 s, down to 10 s.
                int nodes = 0;
                for (String node : new String[]{"speed", "speed_2", "speed_3", "speed_4", "speed_5"}) {
                    if (MmPower.unlocked(served, node)) nodes++;
                }
                // Example: TICKS / 6 is 100 ticks and TICKS / 3 is 200. With 2 nodes the result is
                // 600 - 200 = 400 ticks (20 s). With 4 or 5 nodes it reaches the 200-tick floor.
                int ticks = Math.max(TICKS / 3, TICKS - nodes * (TICKS / 6));
                MegamindEvents.forget(served, ticks);
                // The message shows whole seconds, ticks / 20, so 400 ticks gives 20.
                say(served, "engineer.metromanlives.dampener.metro", ticks / 20);
                signaled = true;
            } else if (tags.contains("mega")) {
                // Both lists are walked. Empty stacks resolve to an item outside this mod's
                // namespace, so shortOut skips them.
                for (ItemStack stack : served.m_150109_().f_35974_) shortOut(served, stack.m_41720_());
                for (ItemStack stack : served.m_150109_().f_35976_) shortOut(served, stack.m_41720_());
                // 30 is TICKS expressed in seconds.
                say(served, "engineer.metromanlives.dampener.mega", 30);
                signaled = true;
            } else if (tags.contains("eng")) {
                EngineerPowers.dampen(served, TICKS);
                say(served, "engineer.metromanlives.dampener.eng", 30);
                signaled = true;
            }
        }
        // Reached by non-players and by players that carry none of the three tags.
        if (!signaled) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, TICKS, 1));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, TICKS, 1));
        }
        level.m_8767_(ModNano.NANITE.get(), target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                target.m_20189_(), 30, 0.3, 0.5, 0.3, 0.05);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11738_, SoundSource.PLAYERS, 0.8F, 1.6F);
        // Needs a tagged target and a shooter other than the target, so hitting yourself earns
        // nothing.
        if (signaled && shooter instanceof ServerPlayer who && who != target) {
            Chronicle.award(who, "engineer/lights_out");
        }
    }

    /** Puts the item on cooldown if it belongs to this mod. */
    private static void shortOut(Player player, Item item) {
        // getKey can return null for an item missing from the registry, so the key is checked
        // before its namespace is read.
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        if (key != null && "metromanlives".equals(key.m_135827_())) {
            // The cooldown is set per item, so every stack of that item shares it.
            player.m_36335_().m_41524_(item, TICKS);
        }
    }

    private static void say(ServerPlayer player, String key, int seconds) {
        player.m_5661_(Component.m_237110_(key, seconds).m_130940_(ChatFormatting.RED), true);
    }
}
