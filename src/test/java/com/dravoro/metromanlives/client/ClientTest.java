/*
 * Drives the single running game client the way a player would and checks how the mod's client
 * features answer keys, clicks, server syncs and rendering. Input goes in as GLFW key and button
 * codes through the client's own keyboard and mouse handlers, via press, hold and click. Server
 * setup uses Play's commands and ticks, and client-side checks run inside Play.asClient or
 * Play.clientOf. The client, its held keys and its player are shared across tests, so each test
 * undoes what it changes (screens, keys, armour, flags, files) in finally blocks or in a closing
 * step.
 */
package com.dravoro.metromanlives.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.engineer.EngNet;
import com.dravoro.metromanlives.engineer.EngPower;
import com.dravoro.metromanlives.engineer.Engineering;
import com.dravoro.metromanlives.impact.ImpactNet;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.mech.ModMech;
import com.dravoro.metromanlives.satellite.ModSatellite;
import com.dravoro.metromanlives.warsuit.ModWarsuit;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.ElytraOnPlayerSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.threetag.palladium.client.screen.power.PowersScreen;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ClientTest {
    /**
     * The one client every test uses; anything left on it carries over into the next test.
     */
    private static final Minecraft MC = Play.game().client;

    @org.junit.jupiter.api.BeforeEach
    void noScreenOpen() {
        // Closes any screen a previous test opened, so that keys and clicks reach the game and not
        // a GUI.
        MC.m_91152_(null);
    }

    /**
     * Down then up with no tick in between: the press is counted but the key is not left held.
     * Calling it twice before a tick queues two presses.
     */
    private static void press(int key) {
        hold(key, true);
        hold(key, false);
    }

    /** A left click at a point of the GUI: the cursor moved there in window pixels, the button pressed and let go. */
    private static void click(double x, double y) {
        // GUI coordinates are multiplied by the ratio of the window's two sizes. With a ratio of
        // 2, the GUI point (100, 50) becomes the window point (200, 100).
        double scale = (double) MC.m_91268_().m_85441_() / MC.m_91268_().m_85445_();
        MC.f_91067_.m_91561_(0L, x * scale, y * scale);
        // Action 1 presses and 0 releases, so the click is complete within this call.
        MC.f_91067_.m_91530_(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, 1, 0);
        MC.f_91067_.m_91530_(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, 0, 0);
    }

    private static void hold(int key, boolean down) {
        // GLFW action 1 is a press and 0 a release; scancode and modifiers stay 0.
        MC.f_91068_.m_90893_(0L, key, 0, down ? 1 : 0, 0);
    }

    /** Takes the suit off again: its HUD status goes to the one client whoever wears it. */
    private static void unsuit(ServerPlayer p) {
        // Empties all four armour slots on the server player.
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            p.m_8061_(s, ItemStack.f_41583_);
        // One tick sends the bare status to the client before the next test begins.
        Play.tick(1);
    }

    /**
     * The villager is always at y 64. dz is added to the player's z, so callers wanting an
     * absolute z pass its difference from the player.
     */
    private static Villager villager(ServerPlayer p, double dz) {
        Villager v = EntityType.f_20492_.m_20615_(Play.level());
        v.m_6034_(p.m_20185_(), 64, p.m_20189_() + dz);
        Play.level().m_7967_(v);
        return v;
    }

    /**
     * Takes any Player, so the jet tests can suit both the server and the local copy.
     */
    private static void suit(Player p) {
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModWarsuit.HELMET.get()));
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModWarsuit.CHESTPLATE.get()));
        p.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModWarsuit.LEGGINGS.get()));
        p.m_8061_(EquipmentSlot.FEET, new ItemStack(ModWarsuit.BOOTS.get()));
    }

    // mod keys
    @Test
    void modKeysAreRegisteredWithTheirDefaultKeys() {
        // A mutable copy, so each mapping found is removed from it; whatever remains was never
        // registered. Two actions share U by default.
        Map<String, Integer> want = new HashMap<>(Map.ofEntries(
                Map.entry("key.metromanlives.holo_watch", GLFW.GLFW_KEY_J),
                Map.entry("key.metromanlives.mech_weapon", GLFW.GLFW_KEY_Z),
                Map.entry("key.metromanlives.mech_slow_walk", GLFW.GLFW_KEY_CAPS_LOCK),
                Map.entry("key.metromanlives.mech_headlights", GLFW.GLFW_KEY_H),
                Map.entry("key.metromanlives.warsuit_duster", GLFW.GLFW_KEY_Y),
                Map.entry("key.metromanlives.warsuit_dart", GLFW.GLFW_KEY_U),
                Map.entry("key.metromanlives.withered_look", GLFW.GLFW_KEY_U),
                Map.entry("key.metromanlives.bot_attack", GLFW.GLFW_KEY_G),
                Map.entry("key.metromanlives.sat_exit", GLFW.GLFW_KEY_BACKSPACE),
                Map.entry("key.metromanlives.sat_fire", GLFW.GLFW_KEY_V),
                Map.entry("key.metromanlives.sat_prev", GLFW.GLFW_KEY_LEFT),
                Map.entry("key.metromanlives.sat_next", GLFW.GLFW_KEY_RIGHT),
                Map.entry("key.metromanlives.sat_mode", GLFW.GLFW_KEY_UP)));
        for (KeyMapping k : Play.game().keys.getKeyMappings()) {
            Integer key = want.remove(k.m_90860_());
            // Mappings not in the list, from vanilla or other mods, are skipped.
            if (key == null) continue;
            assertEquals(key, k.m_90861_().m_84873_(), k.m_90860_());
            assertEquals("key.categories.metromanlives", k.m_90858_(), k.m_90860_());
        }
        assertTrue(want.isEmpty(), "not registered: " + want.keySet());
    }

    // the slow-walk key
    @Test
    void slowWalkKeyTogglesThePilotedMech() {
        ServerPlayer p = Play.player();
        // Made on the client level and never added to it; the local player rides it directly.
        CopperMechEntity mech = new CopperMechEntity(ModMech.MECH.get(), MC.f_91073_);
        Play.asClient(p, () -> {
            // Riding is forced with true, and the result confirms the mount took hold.
            assertTrue(MC.f_91074_.m_7998_(mech, true));
            press(GLFW.GLFW_KEY_CAPS_LOCK);
            Play.tick(1);
            assertTrue(mech.slowWalk);
            press(GLFW.GLFW_KEY_CAPS_LOCK);
            press(GLFW.GLFW_KEY_CAPS_LOCK);
            Play.tick(1);
            assertTrue(mech.slowWalk); // two presses in one tick cancel out
            press(GLFW.GLFW_KEY_CAPS_LOCK);
            Play.tick(1);
            assertFalse(mech.slowWalk);
            // Dismounts so that the next press happens on foot.
            MC.f_91074_.m_8127_();
            press(GLFW.GLFW_KEY_CAPS_LOCK); // pressed on foot: drained, not applied later
            Play.tick(1);
            MC.f_91074_.m_7998_(mech, true);
            Play.tick(1);
            assertFalse(mech.slowWalk);
            // Leaves the mech so later tests start on foot.
            MC.f_91074_.m_8127_();
        });
    }

    // warsuit jets
    @Test
    void jumpInMidAirIgnitesTheWarsuitJets() {
        ServerPlayer p = Play.player();
        // The server player is suited first, and the six ticks below carry its status to the HUD.
        suit(p);
        Play.asClient(p, () -> {
            Play.tick(6); // the server's status reaches the HUD: a full, charged suit
            LocalPlayer local = MC.f_91074_;
            suit(local);
            // At y 100, falling at 0.5 a tick, the player is well clear of the ground.
            local.m_6034_(p.m_20185_(), 100, p.m_20189_());
            local.m_20334_(0, -0.5, 0);
            Play.tick(1); // falling, jump up
            hold(GLFW.GLFW_KEY_SPACE, true);
            Play.tick(1);
            // High above the ground the jets glide: the fall is held to a slow sink, then the tick's gravity.
            assertEquals((-0.09 + 0.072 - 0.08) * 0.98, local.m_20184_().f_82480_, 1e-9);
            Play.tick(1);
            // The jets flag for the player's id only shows one tick after the glide begins.
            assertTrue(WarsuitClient.jets(p.m_19879_()));
            hold(GLFW.GLFW_KEY_SPACE, false);
            // Two ticks after space is let go, the flag is cleared.
            Play.tick(2);
            assertFalse(WarsuitClient.jets(p.m_19879_()));
        });
        // Runs after the client block so that the next test starts with the server player bare.
        unsuit(p);
    }

    @Test
    void jetsDoNotIgniteWithoutTheWholeSuit() {
        ServerPlayer p = Play.player();
        // Only the chestplate, so the suit is incomplete on both sides.
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModWarsuit.CHESTPLATE.get()));
        Play.tick(6);
        Play.asClient(p, () -> {
            LocalPlayer local = MC.f_91074_;
            local.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModWarsuit.CHESTPLATE.get()));
            local.m_6034_(p.m_20185_(), 100, p.m_20189_());
            local.m_20334_(0, -0.5, 0);
            hold(GLFW.GLFW_KEY_SPACE, true);
            Play.tick(1);
            hold(GLFW.GLFW_KEY_SPACE, false);
            // (-0.5 - 0.08) * 0.98 = -0.5684, one tick of gravity on the starting speed with no
            // jet term.
            assertEquals((-0.5 - 0.08) * 0.98, local.m_20184_().f_82480_, 1e-9); // gravity alone
            Play.tick(1);
            assertFalse(WarsuitClient.jets(p.m_19879_()));
        });
        unsuit(p);
    }

    // total control
    @Test
    void totalControlSteersTheMobWithTheClientsKeysAndShowsItsTime() {
        ServerPlayer p = Play.player();
        String engineer = EngPower.POWER.toString();
        // Tag, power, all its abilities unlocked and Total Control Mode enabled, all before the
        // client connects.
        Play.command(p, "tag @s add eng");
        Play.command(p, "superpower add " + engineer);
        Play.command(p, "ability unlock @s " + engineer + " all");
        Play.command(p, "ability enable @s " + engineer + " Total Control Mode");
        // The villager to be controlled, one block along z from the player.
        Villager v = villager(p, 1);
        Play.asClient(p, () -> {
            Play.command(p, "tag @s add eng_key_puppet"); // the power's key, as its data marks a press
            Play.tick(1);
            assertTrue(TotalControlClient.active());
            double z = v.m_20189_();
            // Four ticks of W and three of coasting must carry the villager more than a block
            // along z.
            hold(GLFW.GLFW_KEY_W, true);
            Play.tick(4);
            hold(GLFW.GLFW_KEY_W, false);
            Play.tick(3);
            assertTrue(v.m_20189_() > z + 1, "walked forward: " + v.m_20182_());

            // dz is v.z + 2 - p.z, so the foe stands 2 blocks past the controlled villager along
            // z.
            Villager foe = villager(p, v.m_20189_() + 2 - p.m_20189_());
            MC.f_91067_.m_91530_(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, 1, 0);
            MC.f_91067_.m_91530_(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, 0, 0);
            Play.tick(2);
            assertFalse(MC.f_91066_.f_92096_.m_90859_()); // the click went to the controlled body...
            assertTrue(foe.m_21223_() < foe.m_21233_()); // ...which struck what it faces

            List<String> hud = new ArrayList<>();
            // The overridden text-drawing call records only the text; everything else the overlay
            // does is dropped.
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(new GuiGraphics(MC, MC.m_91269_().m_110104_()) {
                @Override
                public void m_280653_(Font font, Component text, int x, int y, int color) {
                    hud.add(text.getString());
                }
            }, 0f));
            // 1190 ticks left at 20 a second is 59.5 seconds, shown as 60.
            assertTrue(hud.get(0).endsWith(" - 60 s"), hud.toString()); // 1200 ticks less the 10 gone, rounded up

            hold(GLFW.GLFW_KEY_LEFT_SHIFT, true); // sneak lets go
            Play.tick(2);
            hold(GLFW.GLFW_KEY_LEFT_SHIFT, false);
            // Two ticks of sneaking end control on the client.
            assertFalse(TotalControlClient.active());
            // Both villagers are removed so that later tests start with an empty area.
            v.m_146870_();
            foe.m_146870_();
        });
    }

    // the powers screen's tabs
    @Test
    void theColoursTabSendsAPickedPresetToTheServer() throws Exception {
        ServerPlayer p = Play.player();
        Play.command(p, "superpower add " + EngPower.POWER);
        Play.tick(40); // the colours power follows the Engineer's
        // try-with-resources ends the client link even when an assertion fails.
        try (AutoCloseable client = Play.clientOf(p)) {
            PowersScreen screen = new PowersScreen();
            MC.m_91152_(screen); // Palladium's powers key
            // The panel is 252 by 196 and centred, so left and top are half the spare width and
            // height.
            int left = (screen.f_96543_ - 252) / 2, top = (screen.f_96544_ - 196) / 2;
            // Tab headers sit 14 above the panel; this one is at left + 42, top - 14.
            click(left + 28 + 14, top - 14); // the second tab's header: the colours power
            // Swatches step 17 apart, so the sixth is 5 * 17 past the first: left + 112, top + 58.
            click(left + 9 + 12 + 5 * 17 + 6, top + 18 + 22 + 12 + 6); // the sixth metal swatch
            // The swatch's value becomes the first server-side colour, and the second stays at
            // EngNet.DEFAULT_CRACK.
            assertArrayEquals(new int[]{0xD4AF37, EngNet.DEFAULT_CRACK}, Engineering.colors(p));
        }
    }

    @Test
    void theEyeSettingsTabSwitchesAFilterAndSavesIt() throws Exception {
        ServerPlayer p = Play.player();
        Play.command(p, "superpower add metromanlives:eye_settings");
        // The client's properties file in the game directory's config folder, removed again in
        // finally.
        Path file = MC.f_91069_.toPath().resolve("config").resolve("metromanlives-client.properties");
        try (AutoCloseable client = Play.clientOf(p)) {
            PowersScreen screen = new PowersScreen();
            MC.m_91152_(screen);
            int left = (screen.f_96543_ - 252) / 2, top = (screen.f_96544_ - 196) / 2;
            // At left + 120, top + 95 (18 + 46 + 27 + 4). One click writes the file at once,
            // turning players off and leaving ores on.
            click(left + 120, top + 18 + 46 + 27 + 4); // the Players row
            assertTrue(Files.readString(file).contains("xray.players=false"));
            assertTrue(Files.readString(file).contains("xray.ores=true"));
            // A second click on the same row turns players back on.
            click(left + 120, top + 18 + 46 + 27 + 4);
            assertTrue(Files.readString(file).contains("xray.players=true"));
        } finally {
            // Removes the file, then removes the config folder too if it is left empty.
            Files.deleteIfExists(file);
            try (var rest = Files.list(file.getParent())) {
                if (rest.findAny().isEmpty()) Files.delete(file.getParent());
            }
        }
    }

    // the eye's scroll
    @Test
    void scrollGoesToTheEyeOnlyWhileTheEyeIsHeld() {
        Inventory hotbar = MC.f_91074_.m_150109_();
        int slot = hotbar.f_35977_;
        // One notch of 1 moves the slot back by one, wrapping with floorMod: slot 0 becomes 8.
        MC.f_91067_.m_91526_(0L, 0, 1);
        assertEquals(Math.floorMod(slot - 1, 9), hotbar.f_35977_); // no Eye Power here: the hotbar scrolls
        EyeVision.setHeld(true);
        try {
            // A notch the other way while the eye is held must leave the slot where it was.
            MC.f_91067_.m_91526_(0L, 0, -1);
            assertEquals(Math.floorMod(slot - 1, 9), hotbar.f_35977_, "the eye takes the wheel");
        } finally {
            // Reset in finally so that a failure does not leave the eye held for later tests.
            EyeVision.setHeld(false);
        }
    }

    // overlays
    @Test
    void modOverlaysAreRegistered() {
        List<NamedGuiOverlay> all = Play.game().overlays.getOverlays();
        List<ResourceLocation> ids = all.stream().map(NamedGuiOverlay::id).toList();
        // Each of the fourteen ids must be registered in the mod's namespace; the id serves as the
        // failure message.
        for (String id : List.of("eye_vision", "eye_gauge", "impact_flash", "knockout", "dust_fog",
                "engineer_static", "engineer_thrusters", "mech_charge", "warsuit_visor", "retire_flash",
                "death_ray_flash", "serum_overdose", "satellite_camera", "satellite_glasses"))
            assertTrue(ids.contains(new ResourceLocation("metromanlives", id)), id);
        assertEquals(new ResourceLocation("metromanlives", "eye_vision"), ids.get(0)); // below everything
        // Both gauges must come after the vanilla hotbar in the list, so they draw over it.
        int hotbar = ids.indexOf(VanillaGuiOverlay.HOTBAR.id());
        assertTrue(ids.indexOf(new ResourceLocation("metromanlives", "mech_charge")) > hotbar);
        assertTrue(ids.indexOf(new ResourceLocation("metromanlives", "warsuit_visor")) > hotbar);
    }

    // knocked-out players
    @Test
    void knockedOutPlayersCannotMoveOrClick() {
        ServerPlayer p = Play.player();
        Play.asClient(p, () -> {
            // A knock with a first argument of 1 marks the player out; one with 2 wakes them
            // later.
            ImpactNet.sendKnock(p, 1, 0, 290, false);
            assertTrue(KnockoutFx.isOut());
            Input in = MC.f_91074_.f_108618_;
            hold(GLFW.GLFW_KEY_W, true);
            hold(GLFW.GLFW_KEY_SPACE, true);
            try {
                Play.tick(1);
                // With W and space both held, the input's movement value reads 0 and its flag
                // false after a tick.
                assertEquals(0f, in.f_108567_);
                assertFalse(in.f_108572_);
                InputEvent.InteractionKeyMappingTriggered click =
                        new InputEvent.InteractionKeyMappingTriggered(0, MC.f_91066_.f_92096_, InteractionHand.MAIN_HAND);
                // An interaction key event posted for this mapping must come back cancelled.
                MinecraftForge.EVENT_BUS.post(click);
                assertTrue(click.isCanceled());
                ImpactNet.sendKnock(p, 2, 0, 40, false); // waking up
                assertFalse(KnockoutFx.isOut());
                Play.tick(1);
                // One tick after waking, the W still held shows through as 1.
                assertEquals(1f, in.f_108567_);
            } finally {
                // Released in finally so that no key stays down for later tests.
                hold(GLFW.GLFW_KEY_W, false);
                hold(GLFW.GLFW_KEY_SPACE, false);
            }
        });
    }

    // diving
    @Test
    void sneakingSteepensAFallOnlyWhileDivingIsAllowed() {
        ServerPlayer p = Play.player();
        Play.asClient(p, () -> {
            // Sent awake first so that a knockout left over cannot zero the input.
            ImpactNet.sendKnock(p, 2, 0, 0, false); // awake
            LocalPlayer local = MC.f_91074_;
            local.m_6034_(p.m_20185_(), 100, p.m_20189_());
            local.m_20334_(0, -0.5, 0);
            hold(GLFW.GLFW_KEY_LEFT_SHIFT, true);
            try {
                double fall = (-0.5 - 0.08) * 0.98; // each tick's gravity
                Play.tick(1);
                assertEquals(fall, local.m_20184_().f_82480_, 1e-9); // nobody allowed it
                Plummet.setAllowed(true);
                Play.tick(1);
                // Allowed and sneaking, a further 0.35 comes off after gravity: (-0.5684 - 0.08) *
                // 0.98 - 0.35 = -0.985432.
                fall = (fall - 0.08) * 0.98 - 0.35;
                assertEquals(fall, local.m_20184_().f_82480_, 1e-9);
                hold(GLFW.GLFW_KEY_LEFT_SHIFT, false);
                Play.tick(1);
                // Released, the fall is gravity alone again: (-0.985432 - 0.08) * 0.98 =
                // -1.04412336.
                assertEquals((fall - 0.08) * 0.98, local.m_20184_().f_82480_, 1e-9);
            } finally {
                hold(GLFW.GLFW_KEY_LEFT_SHIFT, false);
                // Reset so that diving stays disallowed for other tests.
                Plummet.setAllowed(false);
            }
        });
    }

    // sound and rendering
    @Test
    void elytraWindIsMutedWithoutAnElytra() {
        ServerPlayer p = Play.player();
        Play.asClient(p, () -> {
            LocalPlayer local = MC.f_91074_;
            // With nothing on the chest, the handler clears the sound to null.
            PlaySoundEvent bare = new PlaySoundEvent("item.elytra.flying", new ElytraOnPlayerSoundInstance(local));
            MinecraftForge.EVENT_BUS.post(bare);
            assertNull(bare.getSound());
            // An ElytraItem built here, never registered, is enough for the sound to be kept.
            local.m_8061_(EquipmentSlot.CHEST, new ItemStack(new ElytraItem(new Item.Properties())));
            PlaySoundEvent worn = new PlaySoundEvent("item.elytra.flying", new ElytraOnPlayerSoundInstance(local));
            MinecraftForge.EVENT_BUS.post(worn);
            assertNotNull(worn.getSound());
        });
    }

    @Test
    void theMetromanSuitPushesAHeldItemOutOfTheHand() {
        ServerPlayer p = Play.player();
        String metro = "metromanlives:the_savoir_of_metrosity";
        Play.command(p, "superpower add " + metro);
        Play.command(p, "ability unlock @s " + metro + " all");
        Play.asClient(p, () -> {
            LocalPlayer local = MC.f_91074_;
            local.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModWarsuit.HELMET.get()));
            // Formatted the same way shifts records them: -0.1750 0.3125 0.0000.
            String suitShift = String.format("%.4f %.4f %.4f", -2.8F / 16, 5F / 16, 0F); // out and down, right hand
            // Before the ability is enabled, no such shift appears.
            assertFalse(shifts(local).contains(suitShift));
            Play.command(p, "ability enable @s " + metro + " Metroman Suit");
            assertTrue(shifts(local).contains(suitShift));
        });
    }

    /** Draws the player as a frame does and gives every shift of the pose on the way. */
    private static List<String> shifts(LocalPlayer seen) {
        List<String> shifts = new ArrayList<>();
        PoseStack pose = new PoseStack() {
            @Override
            public void m_252880_(float x, float y, float z) {
                // Each shift is recorded and then passed on to super, so the pose still moves and
                // the render goes on normally.
                shifts.add(String.format("%.4f %.4f %.4f", x, y, z));
                super.m_252880_(x, y, z);
            }
        };
        // Renders the player once, at the origin, through the client's entity render dispatcher
        // with the recording pose.
        MC.m_91290_().m_114384_(seen, 0, 0, 0, 0f, 0f, pose, MC.m_91269_().m_110104_(), 0xF000F0);
        return shifts;
    }

    @Test
    void theXrayDebugFileForcesXrayVision() throws Exception {
        Path file = MC.f_91069_.toPath().resolve("metromanlives_xray_debug.txt");
        // The registered eye_vision overlay is found by its id, so the test can render it
        // directly.
        IGuiOverlay eyeVision = Play.game().overlays.getOverlays().stream()
                .filter(o -> o.id().equals(new ResourceLocation("metromanlives", "eye_vision"))).findFirst().orElseThrow().overlay();
        GuiGraphics g = new GuiGraphics(MC, MC.m_91269_().m_110104_());
        try {
            Files.writeString(file, "force=1\n");
            eyeVision.render(new ForgeGui(), g, 0f, g.m_280182_(), g.m_280206_()); // a frame of the HUD
            assertEquals(EyeVision.XRAY, EyeVision.mode());
        } finally {
            Files.deleteIfExists(file);
            Thread.sleep(1000); // read at most once a second
            // After the wait, this frame reads the file again and finds it gone.
            eyeVision.render(new ForgeGui(), g, 0f, g.m_280182_(), g.m_280206_());
        }
        // Sits outside the try, so the file is already deleted when this runs.
        assertEquals(EyeVision.OFF, EyeVision.mode());
    }

    @Test
    void aRendererLostInAReloadIsPutBackWhenItsEntityJoins() throws ReflectiveOperationException {
        var dispatcher = MC.m_91290_();
        var debris = ModSatellite.DEBRIS.get();
        // A reload that dropped one renderer: take it out of the dispatcher's renderer map.
        for (java.lang.reflect.Field f : dispatcher.getClass().getDeclaredFields()) {
            // Any non-static Map field that holds EntityType.f_20510_ is taken to be the renderer
            // map.
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || !Map.class.isAssignableFrom(f.getType())) continue;
            f.setAccessible(true);
            Map<?, ?> m = (Map<?, ?>) f.get(dispatcher);
            if (m == null || !m.containsKey(EntityType.f_20510_)) continue;
            // A mutable copy without the debris entry is set back in place, leaving the original
            // map object untouched.
            Map<Object, Object> copy = new HashMap<>(m);
            copy.remove(debris);
            f.set(dispatcher, copy);
        }
        var piece = debris.m_20615_(MC.f_91073_);
        // With the entry gone, no renderer is found for a new debris piece.
        assertNull(dispatcher.m_114382_(piece));
        piece.m_6034_(0, 200, 0);
        // Adding the piece to the client level is what must bring its renderer back.
        assertTrue(MC.f_91073_.m_7967_(piece));
        assertNotNull(dispatcher.m_114382_(piece));
        // The piece is removed so it does not stay in the shared level.
        piece.m_146870_();
    }
}
