/*
 * Keeps the client-side tablet state and draws it. SELECTED holds bot ids picked with the tablet,
 * MARKS holds each bot's latest order, and lastOrderMs sets how long markers linger after an
 * order. ordered and the quick-attack key fill MARKS. Each frame, onRenderLevel outlines every id
 * in either collection, draws order lines and waypoint beacons, and prunes entries whose entity or
 * attack target is gone.
 */
package com.dravoro.metromanlives.scheme;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dravoro.metromanlives.megamind.BrainbotEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** The command-tablet HUD: selection box + order markers, and the quick-attack keybind. */
@Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
public final class TabletClient {
    public static final KeyMapping ATTACK_KEY = new KeyMapping("key.metromanlives.bot_attack",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 71,
            "key.categories.metromanlives");

    private static final long MARK_MS = 8000;

    /** Time of the last order; markers persist MARK_MS past it even without the tablet in hand. */
    static long lastOrderMs;

    /** bot id -> current order marker. */
    static final Map<Integer, Mark> MARKS = new HashMap<>();
    /** Client-side selection of bot ids. */
    static final Set<Integer> SELECTED = new HashSet<>();

    /**
     * Position a is read only for GUARD and PATROL, b only for PATROL, and target only for ATTACK.
     */
    record Mark(BotOrders.Order order, BlockPos a, BlockPos b, int target, long at) {}

    private TabletClient() {}

    /**
     * Opens the screen only when a player exists and no other screen is showing, so a request that
     * arrives while a menu is open is ignored.
     */
    static void open() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91080_ == null) mc.m_91152_(new TabletScreen());
    }

    static boolean hasTablet(Player p) {
        return p.m_150109_().m_36063_(new ItemStack(ModScheme.COMMAND_TABLET.get()));
    }

    /** True if the tablet is held in either hand. */
    static boolean holdingTablet(Player p) {
        return p.m_21205_().m_150930_(ModScheme.COMMAND_TABLET.get())
                || p.m_21206_().m_150930_(ModScheme.COMMAND_TABLET.get());
    }

    /**
     * FOLLOW, RETURN and SELF_DESTRUCT clear each listed bot's marker, while any other order
     * replaces it with a Mark stamped now. An empty ids array still resets lastOrderMs.
     */
    static void ordered(BotOrders.Order o, int[] ids, BlockPos a, BlockPos b, int target) {
        long now = System.currentTimeMillis();
        lastOrderMs = now;
        for (int id : ids) {
            if (o == BotOrders.Order.FOLLOW || o == BotOrders.Order.RETURN || o == BotOrders.Order.SELF_DESTRUCT) {
                MARKS.remove(id);
            } else {
                MARKS.put(id, new Mark(o, a, b, target, now));
            }
        }
    }

    /** Quick-attack keybind: with a tablet carried, attacks the entity under the crosshair and marks nearby own bots. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Each true return of m_90859_ is handled in turn. A pass with no player, an open screen,
        // no tablet in the inventory or nothing picked is skipped with continue and is not
        // retried.
        while (ATTACK_KEY.m_90859_()) {
            if (mc.f_91074_ == null || mc.f_91080_ != null) continue;
            if (!hasTablet(mc.f_91074_)) continue;
            Entity target = pick(mc, 64.0);
            if (target == null) continue;
            SchemeNet.sendQuickAttack(target.m_19879_());
            long now = System.currentTimeMillis();
            lastOrderMs = now;
            // Every owned Brainbot within 96 blocks of the player's box gets an ATTACK mark. Both
            // positions use the constant f_121853_, since ATTACK markers read only target.
            for (Entity e : mc.f_91073_.m_6443_(TamableAnimal.class,
                    mc.f_91074_.m_20191_().m_82400_(96.0),
                    b -> b instanceof BrainbotEntity && isMine(b, mc.f_91074_))) {
                MARKS.put(e.m_19879_(), new Mark(BotOrders.Order.ATTACK, BlockPos.f_121853_,
                        BlockPos.f_121853_, target.m_19879_(), now));
            }
        }
    }

    /** A unit owned by the given player; never picked as a target. */
    static boolean isMine(Entity e, Player p) {
        // The comparison is called on the player's id, so a null owner value compares unequal.
        return BotOrders.isUnit(e) && e instanceof TamableAnimal t && p.m_20148_().equals(t.m_21805_());
    }

    /**
     * Casts the camera's view ray range blocks out and shortens it at the first block collider, so
     * entities behind a wall are missed. It then looks for a living entity crossing that shortened
     * segment.
     */
    private static Entity pick(Minecraft mc, double range) {
        Entity cam = mc.m_91288_();
        if (cam == null) return null;
        Vec3 from = cam.m_20299_(1.0F);
        Vec3 dir = cam.m_20252_(1.0F);
        Vec3 to = from.m_82549_(dir.m_82490_(range));
        BlockHitResult block = mc.f_91073_.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, cam));
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();
        // The candidate box is the camera's box stretched along the full ray and grown by 1. The
        // filter skips this player's own units, and range squared (4096 for 64) caps the hit
        // distance.
        AABB box = cam.m_20191_().m_82369_(dir.m_82490_(range)).m_82400_(1.0);
        EntityHitResult hit = ProjectileUtil.m_37287_(cam, from, to, box,
                e -> e instanceof LivingEntity && !e.m_5833_() && e.m_6087_() && !isMine(e, mc.f_91074_),
                range * range);
        return hit == null ? null : hit.m_82443_();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (MARKS.isEmpty() && SELECTED.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        long now = System.currentTimeMillis();
        // Markers show while the tablet is in hand (or its screen is open); after
        // ordering they persist MARK_MS even once the tablet is pocketed.
        boolean holding = holdingTablet(mc.f_91074_) || mc.f_91080_ instanceof TabletScreen;
        // For an order at time T, this check lets drawing continue through T + 8000 and returns
        // from T + 8001 onward.
        if (!holding && now - lastOrderMs > MARK_MS) return;

        float pt = event.getPartialTick();
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack ps = event.getPoseStack();
        ps.m_85836_();
        // Translating by the negated camera position lets the code below pass world coordinates
        // directly.
        ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
        // Alpha swings between 0.1 and 1.0 with a period of about 1 s (2π × 160 ms).
        float pulse = 0.55F + 0.45F * (float) Math.sin(now / 160.0);

        // Iterating a copy of the union lets the loop remove ids from MARKS and SELECTED without
        // disturbing the iteration.
        Set<Integer> show = new HashSet<>(SELECTED);
        show.addAll(MARKS.keySet());
        for (int id : show) {
            Entity e = mc.f_91073_.m_6815_(id);
            // Ids whose entity is absent from the client level or fails m_6084_ are pruned from
            // both collections.
            if (e == null || !e.m_6084_()) {
                MARKS.remove(id);
                SELECTED.remove(id);
                continue;
            }
            Vec3 at = e.m_20318_(pt);
            // Moves the current box to the interpolated position so the outline follows motion
            // between ticks, then grows it by 0.12. Selected bots pulse, and the others use a
            // fixed 0.45 alpha.
            AABB box = e.m_20191_().m_82383_(at.m_82546_(e.m_20182_())).m_82400_(0.12);
            boolean sel = SELECTED.contains(id);
            LevelRenderer.m_109646_(ps, lines, box, 0.3F, 0.75F, 1.0F, sel ? pulse : 0.45F);

            Mark m = MARKS.get(id);
            if (m == null) continue;
            Vec3 from = at.m_82520_(0, e.m_20206_() * 0.5, 0);
            // Orders without a case here get only the outline.
            switch (m.order()) {
                case GUARD -> {
                    line(ps, lines, from, Vec3.m_82539_(m.a()), 0.3F, 0.8F, 1.0F, 0.8F);
                    waypoint(ps, lines, m.a(), now, 0.3F, 0.8F, 1.0F);
                }
                case PATROL -> {
                    line(ps, lines, Vec3.m_82539_(m.a()).m_82520_(0, 0.2, 0),
                            Vec3.m_82539_(m.b()).m_82520_(0, 0.2, 0), 0.5F, 0.6F, 1.0F, 0.7F);
                    waypoint(ps, lines, m.a(), now, 0.5F, 0.6F, 1.0F);
                    waypoint(ps, lines, m.b(), now, 0.5F, 0.6F, 1.0F);
                }
                case ATTACK -> {
                    Entity t = mc.f_91073_.m_6815_(m.target());
                    // A dead or missing target removes the bot's mark, so the attack line
                    // disappears with its target.
                    if (t != null && t.m_6084_()) {
                        Vec3 tp = t.m_20318_(pt);
                        line(ps, lines, from, tp.m_82520_(0, t.m_20206_() * 0.5, 0), 1.0F, 0.3F, 0.25F, 0.9F);
                        LevelRenderer.m_109646_(ps, lines,
                                t.m_20191_().m_82383_(tp.m_82546_(t.m_20182_())).m_82400_(0.2),
                                1.0F, 0.3F, 0.25F, pulse);
                    } else {
                        MARKS.remove(id);
                    }
                }
            }
        }
        // Pops the camera translation and flushes the line batch so the lines are drawn within
        // this stage.
        ps.m_85849_();
        buffers.m_109912_(RenderType.m_110504_());
    }

    private static void line(PoseStack ps, VertexConsumer vc, Vec3 a, Vec3 b,
                             float r, float g, float bl, float al) {
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        // Both vertices carry the normalized segment direction as their normal, which line
        // rendering uses to orient the line.
        Vec3 d = b.m_82546_(a).m_82541_();
        vc.m_252986_(m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_)
                .m_85950_(r, g, bl, al).m_252939_(n, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_)
                .m_5752_();
        vc.m_252986_(m, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_)
                .m_85950_(r, g, bl, al).m_252939_(n, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_)
                .m_5752_();
    }

    /** Waypoint beacon: a vertical line with two rising, spinning rings. */
    private static void waypoint(PoseStack ps, VertexConsumer vc, BlockPos p, long now,
                                 float r, float g, float b) {
        Vec3 base = Vec3.m_82539_(p);
        final double height = 6.0;
        line(ps, vc, base, base.m_82520_(0, height, 0), r, g, b, 0.9F);
        // Spin turns the rings one radian every 400 ms.
        double spin = now / 400.0;
        for (int k = 0; k < 2; k++) {
            // Each ring climbs from the base to 6 blocks every 900 ms, with the second ring half a
            // cycle behind. Radius shrinks from 0.55 to 0.25 and alpha fades from 0.9 to 0. At now
            // = 450, ring 0 sits at y 3 with radius 0.4 and alpha 0.45, while ring 1 is at the
            // base.
            double y = ((now / 900.0) + k * 0.5) % 1.0 * height;
            double rad = 0.55 - y * 0.05;
            Vec3 prev = null;
            // Five points 90 degrees apart give four segments, and the last point lands on the
            // first, closing a square.
            for (int i = 0; i <= 4; i++) {
                double a = spin + i * Math.PI / 2.0;
                Vec3 c = base.m_82520_(Math.cos(a) * rad, y, Math.sin(a) * rad);
                if (prev != null) line(ps, vc, prev, c, r, g, b, (float) (1.0 - y / height) * 0.9F);
                prev = c;
            }
        }
    }
}
