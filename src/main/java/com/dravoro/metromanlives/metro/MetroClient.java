/*
 * Wires the mod's client side. The mod-bus Setup class registers renderers for the three entity
 * types from ModMetro, adds the retirement layer to player renderers and registers the retire
 * flash overlay. Poses runs on the game event bus once per client tick. For each player in
 * f_91073_, pose picks one pose name by a fixed priority from breath, carry, guitar and Engineer
 * state held in other client classes, and hands it to MetroAnims.show with a four-tick fade.
 * Because show ignores a repeat of the current name, the per-tick poll only changes a layer when
 * the chosen pose changes, and a null name stops it.
 */
package com.dravoro.metromanlives.metro;

import com.dravoro.metromanlives.breath.BreathClient;
import com.dravoro.metromanlives.carry.CarriedBlockRenderer;
import com.dravoro.metromanlives.carry.Carry;
import com.dravoro.metromanlives.carry.CarryClient;
import com.dravoro.metromanlives.client.EngineerClient;
import com.dravoro.metromanlives.retire.RemainsRenderer;
import com.dravoro.metromanlives.retire.RetireClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client bootstrap: renderers, the retirement-flash HUD, and Metro-Man poses. */
public final class MetroClient {

    private MetroClient() {
    }

    @Mod.EventBusSubscriber(modid = "metromanlives", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {

        private Setup() {}

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            // The carry handle draws nothing.
            event.registerEntityRenderer(ModMetro.CARRY_HANDLE.get(), NoopRenderer::new);
            // Carried blocks and remains get real renderers from the carry and retire packages,
            // unlike the handle above.
            event.registerEntityRenderer(ModMetro.CARRIED_BLOCK.get(), CarriedBlockRenderer::new);
            event.registerEntityRenderer(ModMetro.FAKE_REMAINS.get(), RemainsRenderer::new);
        }

        /**
         * LOW priority makes this listener run after the ones at normal priority on the same
         * event.
         */
        @SubscribeEvent(priority = EventPriority.LOW)
        public static void layers(EntityRenderersEvent.AddLayers event) {
            // Adds the retirement layer to every player skin renderer.
            for (String skin : event.getSkins()) {
                // Skin renderers that are not a PlayerRenderer are skipped, so only player models
                // get the layer.
                if (event.getSkin(skin) instanceof PlayerRenderer r) {
                    RetireClient.addLayer(r);
                }
            }
        }

        @SubscribeEvent
        public static void overlays(RegisterGuiOverlaysEvent event) {
            // registerAboveAll places the flash over every other registered overlay.
            event.registerAboveAll("retire_flash", RetireClient::renderFlash);
        }
    }

    /** Metro-Man poses: picks one pose per player each client tick. */
    @Mod.EventBusSubscriber(modid = "metromanlives", value = Dist.CLIENT)
    public static final class Poses {

        private Poses() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            Minecraft mc = Minecraft.m_91087_();
            // Only the END phase is used, so the work runs once per tick. Nothing happens while
            // f_91073_ is null or m_91104_() is true, which leaves every current pose as it is.
            if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.m_91104_()) {
                return;
            }
            // Every player in f_91073_ is polled, not only the local one, so other players' poses
            // follow their state too.
            for (AbstractClientPlayer p : mc.f_91073_.m_6907_()) {
                // show() dedupes, so polling every tick starts and stops nothing twice.
                MetroAnims.show(p, pose(p), 4);
            }
        }

        /**
         * Order is the priority: any non-zero breath mode wins over carrying and guitar, throw
         * wins over carry, strumming over merely holding, and the Engineer's poses come last. A
         * null result stops the pose.
         */
        private static String pose(AbstractClientPlayer p) {
            // Breath mode is keyed by the player's int id from m_19879_(), the same kind of id the
            // Breath packet carries. Modes 2 and 3 share the blow pose, so mode 3 also shows
            // BREATH_BLOW. Any other value, 0 included, falls through to the checks below.
            return switch (BreathClient.mode(p.m_19879_())) {
                case 1 -> MetroAnims.BREATH_INHALE;
                case 2, 3 -> MetroAnims.BREATH_BLOW;
                case 4 -> MetroAnims.COUGH;
                default -> {
                    if (CarryClient.throwing(p)) {
                        yield MetroAnims.THROW;
                    }
                    if (Carry.hasHandle(p)) {
                        yield MetroAnims.CARRY;
                    }
                    if (RetireClient.strumming(p)) {
                        yield MetroAnims.GUITAR_STRUM;
                    }
                    // Holding applies only when m_21205_() is the registered guitar item;
                    // strumming has already taken priority above.
                    if (p.m_21205_().m_150930_(ModMetro.GUITAR.get())) {
                        yield MetroAnims.GUITAR_HOLD;
                    }
                    // Whatever EngineerClient.pose returns is passed straight to show, where null
                    // stops the current pose.
                    yield EngineerClient.pose(p);
                }
            };
        }
    }
}
