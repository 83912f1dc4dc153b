package com.dravoro.metromanlives.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dravoro.metromanlives.ModSounds;
import com.dravoro.metromanlives.impact.ImpactNet;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.mech.MechNet;
import com.dravoro.metromanlives.mech.MechUpgrades;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side mech piloting: key bindings, click handling, leap and flight toggling,
 *  and the lock reticle. */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class MechClient {

    /**
     * Two jump presses at most this many client ticks apart count as a double tap and toggle
     * flight.
     */
    private static final int DOUBLE_TAP = 7;
    private static final int MIN_TAKEOFF = 120; // minimum solar charge to leap or take off

    /**
     * Last flight state sent to the server, so a change is sent once and not every tick.
     */
    private static boolean flyingSent;
    private static boolean flying;
    private static boolean jumpWasDown;
    private static int ticks;
    /**
     * Starts far below zero so the first press after joining cannot read as a double tap; set back
     * to -100 after a double tap so a third press starts a new pair.
     */
    private static int lastJumpPress = -100;
    /**
     * Entity id of the previous tick's lock target, -1 for none; a beep plays only when the id
     * changes to a real target.
     */
    private static int lastLock = -1;

    private MechClient() {}

    /**
     * True only when the local player exists and is riding a CopperMechEntity.
     */
    static boolean piloting() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && mc.f_91074_.m_20202_() instanceof CopperMechEntity;
    }

    @SubscribeEvent
    public static void onClick(InputEvent.InteractionKeyMappingTriggered event) {
        // While piloting, a left-click becomes a mech punch instead of a normal attack.
        if (event.isAttack() && piloting()) {
            // Cancelling stops the vanilla attack; without setSwingHand(false) the arm would still
            // swing.
            event.setCanceled(true);
            event.setSwingHand(false);
            ImpactNet.sendMechPunch();
        }
        // With a weapon selected, right-click does nothing here; firing is handled on tick.
        if (event.isUseItem() && piloting()
                && Minecraft.m_91087_().f_91074_.m_20202_() instanceof CopperMechEntity m
                && m.getWeapon() != CopperMechEntity.FISTS) {
            // The use key is read by the tick handler as the trigger, so the vanilla use action is
            // cancelled here.
            event.setCanceled(true);
            event.setSwingHand(false);
        }
        // While holding something, right-click lets go of it.
        if (event.isUseItem() && piloting()
                && Minecraft.m_91087_().f_91074_.m_20202_() instanceof CopperMechEntity m
                && m.moves.holding()) {
            event.setCanceled(true);
            event.setSwingHand(false);
            // Grip code 1 is release; code 0, sent from the tick handler, is grab.
            MechNet.sendGrip((byte) 1); // release
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, after the game has updated input and entities.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // Advance the held-object state of every mech in view, piloted or not.
        if (mc.f_91073_ != null) {
            // Every loaded entity is checked, so mechs piloted by other players also advance their
            // held object.
            for (var e : mc.f_91073_.m_104735_()) {
                if (e instanceof CopperMechEntity m && m.moves.holding()) m.moves.tickClientHeld();
            }
        }

        // Leaving the mech resets all piloting state, so boarding again never starts mid-flight or
        // mid-grab.
        if (mc.f_91074_ == null || !(mc.f_91074_.m_20202_() instanceof CopperMechEntity mech)) {
            attackHeld = 0;
            flying = false;
            flyingSent = false;
            jumpWasDown = false;
            lastJumpPress = -100;
            lastLock = -1;
            // Presses made while not piloting are drained, so they cannot fire all at once on the
            // next boarding.
            while (WEAPON_KEY.m_90859_()) { }
            while (SLOW_WALK_KEY.m_90859_()) { }
            while (HEADLIGHT_KEY.m_90859_()) { }
            return;
        }
        // Only counts while piloting; the double-tap, trigger and flight-resend timing are all
        // measured in these ticks.
        ticks++;

        // Each queued press flips the toggle once, so two presses in one tick cancel out.
        while (SLOW_WALK_KEY.m_90859_()) {
            slowWalk = !slowWalk;
            mc.f_91074_.m_5661_(Component.m_237113_(slowWalk ? "Slow walk on" : "Slow walk off")
                    .m_130938_(s -> s.m_178520_(0xFFC23D)), true);
        }
        // Copied onto the mech every tick, so a newly boarded mech picks up the current toggle.
        mech.slowWalk = slowWalk;
        while (HEADLIGHT_KEY.m_90859_()) {
            MechNet.sendHeadlights();
        }
        while (WEAPON_KEY.m_90859_()) {
            int next = mech.getWeapon();
            // Steps through weapon slots 1..3 and wraps to 0; slots with nothing fitted are
            // skipped, and 0 (free hands) always stops the loop. Example: on 1 with only 3 fitted,
            // 2 is skipped and 3 is picked.
            do { next = (next + 1) % 4; }
            while (next != 0 && mech.armIn(next) == 0);
            // Only possible when starting at 0 with no arms fitted: the loop goes all the way
            // round back to 0.
            if (next == mech.getWeapon()) {
                mc.f_91074_.m_5661_(Component.m_237113_("No weapons fitted: add them at a Mech Station")
                        .m_130938_(s -> s.m_178520_(0xA0A0A0)), true);
            } else {
                MechNet.sendWeapon(next);
            }
        }
        // With a weapon selected, holding the use key keeps the trigger down.
        mech.triggerHeld = mech.getWeapon() != CopperMechEntity.FISTS
                && mc.f_91080_ == null && mc.f_91066_.f_92095_.m_90857_();
        // Free hands: hold attack with empty hands to grip what you face.
        if (mech.getWeapon() != CopperMechEntity.FISTS || mc.f_91080_ != null
                || !mc.f_91066_.f_92096_.m_90857_() || mech.moves.holding()
                || !mech.hasModule(mc.f_91074_, MechUpgrades.GRIP)) {
            // Any break in the hold (weapon out, screen open, key released, already holding, no
            // grip module) restarts the count.
            attackHeld = 0;
        } else if (++attackHeld == GRAB_HOLD) MechNet.sendGrip((byte) 0);
        // The trigger is sent on every other tick, so at most 10 trigger packets per second.
        if (mech.triggerHeld && ticks % 2 == 0) {
            MechNet.sendTrigger();
        }
        // Beep when a new target gets locked.
        var lock = mech.lockTarget();
        int lockId = lock == null ? -1 : lock.m_19879_();
        // No beep when the lock is lost (id -1), or when the same target stays locked.
        if (lockId != lastLock && lockId >= 0) {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.MECH_HUD_BEEP.get(), 1.2F, 0.6F));
        }
        lastLock = lockId;
        mech.running = mc.f_91066_.f_92091_.m_90857_() && mc.f_91074_.f_20902_ > 0.0F;
        boolean jump = mc.f_91066_.f_92089_.m_90857_();
        if (jump && !jumpWasDown) {
            // Leap needs the module and, unless in creative, a solar charge.
            boolean canLeap = mech.hasModule(mc.f_91074_, MechUpgrades.LEAP)
                    && (mc.f_91074_.m_7500_() || mech.getCharge() >= MIN_TAKEOFF);
            // The leap runs locally right away, then the server is told to do the same.
            if (!flying && mech.m_20096_() && !mech.isFolding() && canLeap) {
                mech.leap(mc.f_91074_);
                MechNet.sendLeap();
            } else if (!flying && mech.m_20096_() && !mech.isFolding()) {
                // No leap available: a grounded jump just hops.
                mech.hop();
                MechNet.sendHop();
            }
            // Without the flight module, a double tap is used up but does not toggle flight.
            if (ticks - lastJumpPress <= DOUBLE_TAP && !mech.hasModule(mc.f_91074_, MechUpgrades.FLIGHT)) {
                lastJumpPress = -100;
            } else if (ticks - lastJumpPress <= DOUBLE_TAP) {
                flying = !flying;
                lastJumpPress = -100;
                // Taking off needs MIN_TAKEOFF charge even in creative, unlike the leap.
                if (flying && mech.getCharge() < MIN_TAKEOFF) {
                    flying = false;
                    mc.f_91074_.m_5661_(Component.m_237113_("Not enough solar charge to fly. Stand in the sun.")
                            .m_130938_(s -> s.m_178520_(0xFFC23D)), true);
                } else if (flying) {
                    // Small upward kick on takeoff.
                    mech.m_20256_(mech.m_20184_().m_82520_(0.0, 0.45, 0.0));
                }
            } else {
                lastJumpPress = ticks;
            }
        }
        jumpWasDown = jump;
        // Landing ends the flight.
        if (flying && mech.m_20096_() && !jump && ticks - lastJumpPress > DOUBLE_TAP) {
            flying = false;
        }
        // A drained charge ends the flight mid-air.
        if (flying && mech.getCharge() <= 0) {
            flying = false;
            mc.f_91074_.m_5661_(Component.m_237113_("Solar charge empty!")
                    .m_130938_(s -> s.m_178520_(0xFF5A3D)), true);
        }
        mech.flyUp = flying && jump;
        mech.flyDown = flying && mc.f_91066_.f_92090_.m_90857_();
        mech.setFlying(flying);
        // Sends on every change, and every 10 ticks while flying, which keeps the server's flight
        // state current.
        if (flying != flyingSent || ticks % 10 == 0 && flying) {
            flyingSent = flying;
            MechNet.sendFlying(flying);
        }
    }

    /** Lock reticle: a pulsing red box on the locked target. */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawn after particles, so particles do not cover the box.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !(mc.f_91074_.m_20202_() instanceof CopperMechEntity mech)) return;
        Entity target = mech.lockTarget();
        if (target == null) return;

        float pt = event.getPartialTick();
        Vec3 cam = event.getCamera().m_90583_();
        // Render-time position keeps the box glued to the target between ticks.
        Vec3 at = target.m_20318_(pt);
        // Moves the box from the tick position to the interpolated one, then grows it by 0.25 on
        // each side.
        AABB box = target.m_20191_().m_82383_(at.m_82546_(target.m_20182_()))
                .m_82400_(0.25);
        // Swings between 0.3 and 1.0; it sets the alpha and scales the green.
        float pulse = 0.65F + 0.35F * (float) Math.sin((mc.f_91074_.f_19797_ + pt) * 0.6F);
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Moves to camera-relative space; the box is in world coordinates.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        VertexConsumer lines = mc.m_91269_().m_110104_().m_6299_(RenderType.m_110504_());
        LevelRenderer.m_109646_(pose, lines, box, 1.0F, 0.15F * pulse, 0.1F, pulse);
        // Ends the line batch right away, so the box is drawn in this stage.
        mc.m_91269_().m_110104_().m_109912_(RenderType.m_110504_());
        pose.m_85849_();
    }

    /** Hide the first-person hand while piloting. */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (piloting()) event.setCanceled(true);
    }

    /** Hide Palladium's ability bar while piloting. */
    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Pre event) {
        // Compared by path only, so the namespace of the overlay id is not checked.
        if (piloting() && event.getOverlay().id().m_135815_().equals("palladium/ability_bar")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // The pilot is not drawn while riding a mech.
        if (event.getEntity().m_20202_() instanceof CopperMechEntity) {
            event.setCanceled(true);
        }
    }

    /** Mech control keybinds: Z cycles weapons, Caps Lock toggles slow walk,
     *  H toggles headlights. */
    public static final KeyMapping WEAPON_KEY = new KeyMapping("key.metromanlives.mech_weapon",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 90,
            "key.categories.metromanlives");
    public static final KeyMapping SLOW_WALK_KEY = new KeyMapping("key.metromanlives.mech_slow_walk",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 280,
            "key.categories.metromanlives");
    private static boolean slowWalk;
    public static final KeyMapping HEADLIGHT_KEY = new KeyMapping("key.metromanlives.mech_headlights",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 72,
            "key.categories.metromanlives");

    /** Free hands: grab starts this many ticks into a held attack. */
    private static int attackHeld;
    /**
     * At 20 ticks per second, a hold of 10 ticks is half a second.
     */
    static final int GRAB_HOLD = 10;

    @Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Keys {
        private Keys() { }

        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            event.register(WEAPON_KEY);
            event.register(SLOW_WALK_KEY);
            event.register(HEADLIGHT_KEY);
        }
    }
}
