/*
 * Tests the death ray console screen by building the client side by hand. A charged, formed dome
 * is set up on the server, a LocalPlayer is logged in as the server player, and client copies of
 * entities get matching network ids. Blocks and the telescope's update tag are copied across
 * before the console is right-clicked on the client. The screen's buttons send through
 * ObservatoryNet, so the checks read the server's TelescopeBlockEntity for phase, target and auto.
 * An AfterEach hook closes the screen, discards the client copies and restores the original local
 * player.
 */
package com.dravoro.metromanlives.observatory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.trap.ModTraps;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The death ray console's screen on the client, driving the telescope through ObservatoryNet. */
class ConsoleScreenTest {
    private static final ServerLevel LEVEL = Play.level();
    private static final Minecraft MC = Minecraft.m_91087_();

    /**
     * Every client entity the test adds is kept here so that the AfterEach hook can discard it.
     */
    private final List<Entity> mirrored = new ArrayList<>();
    /**
     * The launcher's own local player is saved on the first login only, so it can be restored even
     * after a test logs in twice.
     */
    private LocalPlayer wasPlayer;

    /** A formed, fully charged dome on the server: telescope 6 up and 3 south of p, console at (2, 0, 5). */
    private record Dome(ServerPlayer p, BlockPos telescope, BlockPos console, TelescopeBlockEntity be) {}

    private static Dome dome(ServerPlayer p) {
        LEVEL.m_8615_(1000);
        LEVEL.m_8606_(12000, 0, false, false);
        // The telescope is six blocks up and three ahead of p, and the console is two across and
        // five ahead at p's height.
        BlockPos base = p.m_20183_(), tel = base.m_7918_(0, 6, 3), console = base.m_7918_(2, 0, 5);
        // Lays a 7 by 7 square of copper bars one block under the telescope, centred on it.
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++)
                LEVEL.m_7731_(tel.m_7918_(dx, -1, dz), ModTraps.COPPER_BARS.get().m_49966_(), 3);
        LEVEL.m_7731_(console, ModObservatory.CONSOLE.get().m_49966_(), 3);
        LEVEL.m_7731_(tel, ModObservatory.TELESCOPE.get().m_49966_(), 3);
        Play.tick(1);
        TelescopeBlockEntity be = (TelescopeBlockEntity) LEVEL.m_7702_(tel);
        // The saved tag is read, its Charge raised to MAX_CHARGE and loaded back, so the telescope
        // is charged at once instead of by waiting.
        CompoundTag tag = be.m_187482_();
        tag.m_128405_("Charge", TelescopeBlockEntity.MAX_CHARGE);
        be.m_142466_(tag);
        p.m_20049_(ObservatoryNet.TAG_DEATH_RAY);
        return new Dome(p, tel, console, be);
    }

    /** The client logged in as p and standing where p stands, in the client level as the login puts it. */
    private LocalPlayer logIn(ServerPlayer p) {
        if (wasPlayer == null) wasPlayer = MC.f_91074_;
        // A fresh packet listener is built from p's profile, so the client acts as p.
        LocalPlayer local = new LocalPlayer(MC, MC.f_91073_, new ClientPacketListener(MC, p.m_36316_()));
        MC.f_91074_ = mirror(p, local);
        return local;
    }

    /** What the server sends of an entity: the same network id and position, in the client level. */
    private <T extends Entity> T mirror(Entity server, T client) {
        // The client copy takes the server entity's network id, so a target the screen sends by id
        // names the same entity on the server.
        client.m_20234_(server.m_19879_());
        client.m_6034_(server.m_20185_(), server.m_20186_(), server.m_20189_());
        MC.f_91073_.m_7967_(client);
        mirrored.add(client);
        return client;
    }

    /** What the server sends of the dome: the console and telescope blocks, then the telescope's update tag. */
    private static void syncBlocks(Dome d) {
        ClientLevel cl = MC.f_91073_;
        cl.m_7731_(d.console, LEVEL.m_8055_(d.console), 3);
        cl.m_7731_(d.telescope, LEVEL.m_8055_(d.telescope), 3);
        syncTelescope(d);
    }

    private static void syncTelescope(Dome d) {
        // The client telescope takes the server's update tag, which is how it learns the charge
        // and auto state the screen shows.
        MC.f_91073_.m_7702_(d.telescope).handleUpdateTag(d.be.m_5995_());
    }

    /** Right-click on the console on the client, as the client's game mode uses a block. */
    private static ConsoleScreen useConsole(Dome d) {
        // The hit is on the top face at the centre of the console's top.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(d.console).m_82520_(0, 0.5, 0), Direction.UP, d.console, false);
        MC.f_91073_.m_8055_(d.console).m_60664_(MC.f_91073_, MC.f_91074_, InteractionHand.MAIN_HAND, hit);
        assertTrue(MC.f_91080_ instanceof ConsoleScreen, "screen " + MC.f_91080_);
        Play.tick(1);
        return (ConsoleScreen) MC.f_91080_;
    }

    private static Button button(ConsoleScreen s, int index) {
        // Buttons are taken by their order among the screen's children: fire first, auto second.
        return (Button) s.m_6702_().get(index);
    }

    private static Button fire(ConsoleScreen s) { return button(s, 0); }

    private static Button auto(ConsoleScreen s) { return button(s, 1); }

    /** A left click at the middle of the button, through the screen. */
    private static void click(ConsoleScreen s, Button b) {
        s.m_6375_(b.m_252754_() + b.m_5711_() / 2.0, b.m_252907_() + b.m_93694_() / 2.0, 0);
    }

    /** A left click on a row of the contact list (rows 13 high from 83 below the panel's top). */
    private static void clickRow(ConsoleScreen s, int row) {
        // The panel is 300 by 196 and centred. Rows start 83 below its top and are 13 high, so row
        // 1 is clicked at top plus 100, and the x is 170 in from the left.
        int left = (s.f_96543_ - 300) / 2, top = (s.f_96544_ - 196) / 2;
        s.m_6375_(left + 150 + 20, top + 83 + row * 13 + 4, 0);
    }

    @AfterEach
    void clientBackToIdle() {
        MC.m_91152_(null);
        for (Entity e : mirrored) e.m_146870_();
        if (wasPlayer != null) MC.f_91074_ = wasPlayer;
    }

    private Villager villager(Dome d, int dx, int dz) {
        Villager v = EntityType.f_20492_.m_20615_(LEVEL);
        v.m_6034_(d.p.m_20185_() + dx, 64, d.p.m_20189_() + dz);
        LEVEL.m_7967_(v);
        mirror(v, EntityType.f_20492_.m_20615_(MC.f_91073_));
        return v;
    }

    @Test
    void consoleScreenFiresAtTheChosenContactAndTogglesAuto() {
        Dome d = dome(Play.player());
        logIn(d.p);
        Villager v = villager(d, -3, 2);
        syncBlocks(d);
        ConsoleScreen s = useConsole(d);
        assertTrue(fire(s).f_93623_, "a charged, formed telescope with a contact is ready");
        assertEquals("Auto: Off", auto(s).m_6035_().getString());

        // Firing opens the telescope on the server and targets the villager. The villager is the
        // first contact, since the viewer is not listed.
        click(s, fire(s));
        assertEquals(TelescopeBlockEntity.OPEN, d.be.phase());
        assertEquals(v.m_19879_(), d.be.targetId(), "the first contact, not the viewer");

        click(s, auto(s));
        assertTrue(d.be.auto());
        // The auto label only changes after the new state is synced to the client and a tick
        // passes.
        syncTelescope(d);
        Play.tick(1);
        assertEquals("Auto: On", auto(s).m_6035_().getString());
        click(s, auto(s));
        assertFalse(d.be.auto());
    }

    @Test
    void contactsListPlayersFirstAndAClickedRowIsTheTarget() {
        Dome d = dome(Play.player());
        logIn(d.p);
        Villager v = villager(d, -3, 2);
        ServerPlayer q = Play.player();
        q.m_6021_(d.p.m_20185_() + 5, 64, d.p.m_20189_() - 5); // farther from the telescope than the villager
        // An empty anonymous subclass gives the client a copy of player q with q's profile.
        mirror(q, new AbstractClientPlayer(MC.f_91073_, q.m_36316_()) {});
        syncBlocks(d);
        ConsoleScreen s = useConsole(d);
        clickRow(s, 1); // row 0 is the player, row 1 the villager
        click(s, fire(s));
        assertEquals(v.m_19879_(), d.be.targetId());
    }

    @Test
    void buttonsStayInertWithoutAReadyTelescopeNearTheConsole() {
        Dome uncharged = dome(Play.player());
        logIn(uncharged.p);
        villager(uncharged, -3, 2);
        // A charge of 1200 is short of what the telescope needs to fire, so the fire button is
        // off.
        CompoundTag tag = uncharged.be.m_187482_();
        tag.m_128405_("Charge", 1200);
        uncharged.be.m_142466_(tag);
        syncBlocks(uncharged);
        assertFalse(fire(useConsole(uncharged)).f_93623_, "fire is off while the telescope can't fire");
        // The screen is closed before the second dome is opened.
        MC.m_91152_(null);

        Dome unseen = dome(Play.player());
        logIn(unseen.p);
        villager(unseen, -3, 2);
        MC.f_91073_.m_7731_(unseen.console, LEVEL.m_8055_(unseen.console), 3); // no telescope on the client
        ConsoleScreen s = useConsole(unseen);
        assertFalse(auto(s).f_93623_);
        // Clicks on the inactive buttons change nothing on the server: auto stays off and the
        // telescope stays IDLE.
        click(s, auto(s));
        click(s, fire(s));
        assertFalse(unseen.be.auto());
        assertEquals(TelescopeBlockEntity.IDLE, unseen.be.phase());
    }
}
