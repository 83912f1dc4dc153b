/*
 * Client-side handlers for carrying. They record throw-animation messages as expiry times and turn
 * use-key presses into throw requests while the local player has a handle. They also report fresh
 * jump presses while the player is carried, sway a carried player's camera, and lay tall carried
 * mobs flat when rendering. THROWING and TURNED are static state keyed by entity id, shared across
 * handlers and cleared on logout. The render pre and post handlers work as a pair: a pose pushed
 * in pre is popped in post only for ids recorded in TURNED.
 */
package com.dravoro.metromanlives.carry;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dravoro.metromanlives.metro.MetroNet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client side of the carry system: throw animation timing, carry input, camera sway and the carried pose. */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class CarryClient {
    /** player id -> game time until the throwing pose expires. */
    private static final Map<Integer, Long> THROWING = new HashMap<>();
    /**
     * Ids whose pose was pushed in the pre-render handler; the post handler uses this set to pop
     * exactly those.
     */
    private static final Set<Integer> TURNED = new HashSet<>();
    /**
     * The previous tick's jump-key state, used to detect a new press.
     */
    private static boolean jumpWasDown;

    private CarryClient() {
    }

    public static void onAnim(MetroNet.CarryAnim anim) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        // Only state 2 starts the pose, which lasts 10 game ticks: received at time 1000,
        // throwing() holds up to 1009.
        if (anim.state() == 2) THROWING.put(anim.player(), level.m_46467_() + 10L);
    }

    public static boolean throwing(Entity e) {
        Long until = THROWING.get(e.m_19879_());
        // A missing or expired entry means not throwing; expired entries stay until the periodic
        // prune.
        return until != null && e.m_9236_().m_46467_() < until;
    }

    @SubscribeEvent
    public static void onUse(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.m_91087_();
        // While Carry.hasHandle reports true, the use key sends a throw request instead; the hand
        // still swings and normal use is cancelled.
        if (event.isUseItem() && mc.f_91074_ != null && Carry.hasHandle(mc.f_91074_)) {
            MetroNet.toServer(new MetroNet.CarryInput(MetroNet.CarryInput.THROW));
            event.setSwingHand(true);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // The END phase runs once per client tick.
        if (event.phase != TickEvent.Phase.END || mc.f_91074_ == null) return;

        boolean held = mc.f_91074_.m_20202_() instanceof CarryHandle;
        boolean jump = mc.f_91066_.f_92089_.m_90857_();
        // Rising edge only, so holding jump sends a single wriggle.
        if (held && jump && !jumpWasDown) {
            // Report a fresh jump press while being carried.
            MetroNet.toServer(new MetroNet.CarryInput(MetroNet.CarryInput.WRIGGLE));
        }
        // Updated even when not carried, so a jump already held when pickup starts is not reported
        // as fresh.
        jumpWasDown = jump;

        if (mc.f_91073_ != null && mc.f_91073_.m_46467_() % 100 == 0) {
            long now = mc.f_91073_.m_46467_();
            // Pruning every 100 game ticks keeps the map from growing; removing through the values
            // view drops whole entries.
            THROWING.values().removeIf(t -> t < now);
        }
    }

    /** Sway the view of a carried player: roll and pitch oscillate slowly. */
    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.m_20202_() instanceof CarryHandle) {
            // Ticks plus the partial tick keep the sway smooth between frames. The roll is up to
            // ±4° with a period of about 48 ticks, added to the existing angles.
            float t = mc.f_91074_.f_19797_ + (float) event.getPartialTick();
            event.setRoll(event.getRoll() + Mth.m_14031_(t * 0.13f) * 4f);
            event.setPitch(event.getPitch() + Mth.m_14031_(t * 0.07f + 1f) * 1.5f);
        }
    }

    /** Render a tall carried mob lying flat, turned to the carrier's facing. */
    @SubscribeEvent
    public static void onRenderPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.m_20202_() instanceof CarryHandle handle)) return;
        // Only mobs that lie flat and whose handle has a carrier are turned.
        if (!CarryHandle.liesFlat(entity) || handle.m_20202_() == null) return;
        Entity carrier = handle.m_20202_();
        float yaw = carrier.m_146908_();
        // Current and previous yaw fields are set together, so interpolation gives a steady facing
        // 90° off the carrier.
        entity.f_20883_ = entity.f_20884_ = yaw - 90f;
        entity.f_20885_ = entity.f_20886_ = yaw - 90f;

        PoseStack pose = event.getPoseStack();
        // This push is undone in onRenderPost, which finds the entity through TURNED.
        pose.m_85836_();
        // Rotate 90° about the middle of the body, in the carrier's facing frame.
        float chest = entity.m_20206_() * 0.5f;
        pose.m_252880_(0, chest, 0);
        pose.m_252781_(Axis.f_252436_.m_252977_(-yaw)); // into the carrier's frame
        pose.m_252781_(Axis.f_252403_.m_252977_(90f));  // lay flat
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));  // back to world facing
        pose.m_252880_(0, -chest, 0);
        // Recording the id is what lets the post handler pop this push.
        TURNED.add(entity.m_19879_());
    }

    /**
     * Lowest priority makes the pop run after other post handlers.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderPost(RenderLivingEvent.Post<?, ?> event) {
        // remove returns true only for ids pushed in the pre handler, so each pop matches exactly
        // one push.
        if (TURNED.remove(event.getEntity().m_19879_())) event.getPoseStack().m_85849_();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids only mean something in the world being left, so both collections are emptied.
        THROWING.clear();
        TURNED.clear();
    }
}
