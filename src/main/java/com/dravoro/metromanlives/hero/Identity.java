package com.dravoro.metromanlives.hero;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Who a player is, and what happens when an identity-changing item meets a player who already has an identity.
 *
 * <p>Refusals run at <b>HIGHEST</b> priority and cancel the use, and the item always gets a one-second cooldown.
 */
@Mod.EventBusSubscriber(modid = "metromanlives")
public final class Identity {

    private Identity() {}

    public enum Who {
        NONE("Nobody special"),
        METRO_MAN("Metro Man"),
        MEGAMIND("Megamind"),
        TITAN("Titan (borrowed Metro Man power)"),
        ENGINEER("The Engineer");

        public final String label;
        Who(String label) { this.label = label; }
    }

    /** Every item that changes who a player is, mapped to who it makes them. */
    private static final Map<ResourceLocation, Who> SOURCES = Map.of(
            new ResourceLocation("metromanlives", "filled_infuser"), Who.METRO_MAN,
            new ResourceLocation("metromanlives", "golden_pod"), Who.METRO_MAN,
            new ResourceLocation("metromanlives", "escape_pod"), Who.MEGAMIND);

    private final static DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1.0F, 0.82F, 0.25F), 1.6F);
    private final static DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.2F, 0.5F, 0.95F), 1.6F);

    /** The identity shown by a player's tags and serum timer — used by {@link #whoami} and by {@link #refusal} alike. */
    public static Who of(Player p) {
        // a Titan tag or any serum ticks left mean Titan
        if (p.m_19880_().contains(TITAN_TAG) || p.getPersistentData().m_128451_(TITAN_TICKS) > 0) return Who.TITAN;
        // The order sets precedence: Titan beats everything, and a player tagged both "mega" and
        // "mm" reads as Megamind; "eng" counts only without either.
        if (p.m_19880_().contains("mega")) return Who.MEGAMIND;
        if (p.m_19880_().contains("mm")) return Who.METRO_MAN;
        if (p.m_19880_().contains("eng")) return Who.ENGINEER;
        return Who.NONE;
    }

    // ---- refusal gate ----

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onUse(PlayerInteractEvent.RightClickItem event) {
        // Only server players are handled, so the cancel, cooldown and effects happen once,
        // server-side.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        ItemStack stack = event.getItemStack();
        Who becoming = SOURCES.get(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        // Items not listed in SOURCES pass through untouched.
        if (becoming == null) return;
        String why = refusal(p, becoming);
        if (why == null) return; // nothing to refuse: the item works as usual

        // Cancelling at HIGHEST priority stops the item's own use from running. FAIL is reported
        // as the interaction result.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        // The gold styling is used only for Metro Man items; the escape pod gets the blue styling.
        reject(p, stack, event.getHand(), becoming == Who.METRO_MAN, why);
        // one-second cooldown on the refused item
        p.m_36335_().m_41524_(stack.m_41720_(), 20);
    }

    /** The refusal message for a player taking on {@code becoming}, or null if nothing stands in the way. */
    @Nullable
    public static String refusal(Player p, Who becoming) {
        Who now = of(p);
        // Refusal rules: Titan refuses everything, and the same identity is refused with
        // "already". A Megamind given a Metro Man item gets the brain line, while a Metro Man
        // given the escape pod gets the alien-tech line.
        if (now == Who.NONE) return null; // unoccupied body: take it
        if (now == Who.TITAN) return "The Titan serum is already burning through you.";
        if (now == becoming) return becoming == Who.METRO_MAN ? "You're already Metro Man."
                : becoming == Who.ENGINEER ? "You're already the Engineer." : "You're already Megamind.";
        return now == Who.MEGAMIND ? "My brain is far too large for this." : "Your body rejects the alien tech.";
    }

    /**
     * Shows a refusal: particles at the hand holding the item and around the body, sounds, a shove backwards and
     * the message on the action bar (gold for Metro Man items, blue otherwise).
     */
    public static void reject(ServerPlayer p, ItemStack stack, InteractionHand hand, boolean gold, String message) {
        ServerLevel level = p.m_284548_();
        Vec3 look = p.m_20154_();
        Vec3 fwd = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal part. Falling back to +Z avoids
        // normalising a zero vector.
        fwd = fwd.m_82556_() < 1e-4 ? new Vec3(0, 0, 1) : fwd.m_82541_();
        // True when the used hand is on the player's right side: the main hand of a right-handed
        // player, or the offhand of a left-handed one.
        boolean mainFirst = (hand == InteractionHand.MAIN_HAND) == (p.m_5737_() == HumanoidArm.RIGHT);
        Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_).m_82490_(mainFirst ? 0.35 : -0.35);
        // The hand point sits 60% up the body, 0.5 blocks ahead and 0.35 blocks to the hand's
        // side.
        Vec3 at = p.m_20182_().m_82520_(0, p.m_20206_() * 0.6, 0).m_82549_(fwd.m_82490_(0.5)).m_82549_(side);

        if (!stack.m_41619_()) // item particles at the hand
            level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, stack),
                    at.f_82479_, at.f_82480_, at.f_82481_, 14, 0.12, 0.12, 0.12, 0.12);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 22, 0.15, 0.15, 0.15, 0.35);
        level.m_8767_(ParticleTypes.f_123769_, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 12, 0.1, 0.05, 0.1, 0.1);
        Vec3 body = p.m_20182_().m_82520_(0, p.m_20206_() * 0.5, 0);
        level.m_8767_(gold ? GOLD : BLUE, body.f_82479_, body.f_82480_, body.f_82481_, 70, 0.6, 0.8, 0.6, 0.0);
        level.m_8767_(gold ? ParticleTypes.f_123810_ : ParticleTypes.f_123745_, at.f_82479_, at.f_82480_, at.f_82481_, 18,
                0.05, 0.05, 0.05, 0.18);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 0.6F, 1.6F);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.8F, 1.2F);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.7F, gold ? 1.4F : 0.8F);

        // Knockback is 0.45 opposite the facing direction plus 0.2 upward, added to the current
        // motion.
        p.m_20256_(p.m_20184_().m_82549_(fwd.m_82490_(-0.45)).m_82520_(0.0, 0.2, 0.0));
        // Marks the motion change so it is sent to the client; otherwise the shove would not show.
        p.f_19864_ = true;
        p.m_5661_(Component.m_237113_(message)
                .m_130940_(gold ? ChatFormatting.GOLD : ChatFormatting.AQUA), true);
    }

    /** Persistent-data key holding the remaining Titan serum ticks. */
    private static final String TITAN_TICKS = "MegaTitanTicks";
    /** Tag that marks a Titan. */
    private static final String TITAN_TAG = "mm_titan";

    // ---- /whoami ----

    public static LiteralArgumentBuilder<CommandSourceStack> command() {
        return Commands.m_82127_("whoami")
                .executes(c -> whoami(c, c.getSource().m_81375_()))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(c -> whoami(c, EntityArgument.m_91474_(c, "player"))));
    }

    private static int whoami(CommandContext<CommandSourceStack> c, ServerPlayer p) throws CommandSyntaxException {
        Who who = of(p);
        // Kept sorted so the output order is stable between calls.
        TreeSet<String> tags = new TreeSet<>(); // sorted
        // Matching is by prefix and is case-sensitive, so "mm_titan" and "mega…" tags are listed
        // too.
        for (String t : p.m_19880_()) if (t.startsWith("mm") || t.startsWith("mega") || t.startsWith("MM")) tags.add(t);
        StringBuilder scores = new StringBuilder();
        Scoreboard sb = p.m_36329_();
        for (String name : new String[]{"mmr", "mmp", "mmi"}) {
            Objective o = sb.m_83477_(name);
            // An objective is listed only if it exists and this player has a score in it. Missing
            // objectives are skipped silently.
            if (o != null && sb.m_83461_(p.m_6302_(), o))
                scores.append(scores.length() == 0 ? "" : ", ").append(name).append(' ')
                        .append(sb.m_83471_(p.m_6302_(), o).m_83400_());
        }
        int titan = p.getPersistentData().m_128451_(TITAN_TICKS);
        ChatFormatting color = switch (who) {
            case METRO_MAN, TITAN -> ChatFormatting.GOLD;
            case MEGAMIND -> ChatFormatting.AQUA;
            case ENGINEER -> ChatFormatting.GRAY; // the Engineer's default silver metal
            default -> ChatFormatting.WHITE;
        };
        // (titan + 19) / 20 rounds ticks up to whole seconds: 21 ticks shows 2 s and 20 ticks
        // shows 1 s.
        c.getSource().m_288197_(() -> Component.m_237113_(p.m_36316_().getName() + ": ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(who.label).m_130944_(color, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(titan > 0 ? "  (" + ((titan + 19) / 20) + " s of serum left)" : "")
                        .m_130940_(ChatFormatting.GRAY)), false);
        c.getSource().m_288197_(() -> Component.m_237113_("  Tags: " + (tags.isEmpty() ? "none" : String.join(", ", tags)))
                .m_130940_(ChatFormatting.GRAY), false);
        if (scores.length() > 0)
            c.getSource().m_288197_(() -> Component.m_237113_("  Scores: " + scores)
                    .m_130940_(ChatFormatting.GRAY), false);
        // The command result is the ordinal: NONE 0, METRO_MAN 1, MEGAMIND 2, TITAN 3, ENGINEER 4. Reordering
        // the enum changes it.
        return who.ordinal();
    }
}
