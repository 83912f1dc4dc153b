/*
 * Exercises the warsuit armour: charging in sunlight, dead weight when empty, and keys sent from a
 * client over WarsuitNet. It also covers dart and dust reloading, cell swaps, fall damage and
 * fitting by garage bots. The suit's state lives in the chest piece's tag (charge, darts, dust,
 * cell), so the tests read those keys after ticking. Every player suited through the helpers is
 * added to SUITED and stripped after the test, and "heavy" means a movement speed below its base
 * value.
 */
package com.dravoro.metromanlives.warsuit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.client.WarsuitClient;
import com.dravoro.metromanlives.darts.CopperDartEntity;
import com.dravoro.metromanlives.darts.ModDarts;
import com.dravoro.metromanlives.dust.ModDust;
import com.dravoro.metromanlives.station.MechCellItem;
import com.dravoro.metromanlives.station.ModStation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class WarsuitTest {
    /**
     * One level is shared by every test in the class.
     */
    private static final ServerLevel LEVEL = Play.level();

    private static final java.util.List<ServerPlayer> SUITED = new java.util.ArrayList<>();

    /** Suits come off after each test: their HUD status goes to the one client whoever wears them. */
    @org.junit.jupiter.api.AfterEach
    void unsuit() {
        // Each suited player's four armour slots are set to the empty stack.
        for (ServerPlayer p : SUITED)
            for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
                p.m_8061_(s, ItemStack.f_41583_);
        SUITED.clear();
        // One tick lets the removal take effect before the next test starts.
        Play.tick(1);
    }

    /** Puts the whole suit on; the chest holds the given charge. */
    private static ItemStack suit(ServerPlayer p, int charge, boolean withHelmet) {
        SUITED.add(p);
        if (withHelmet) p.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModWarsuit.HELMET.get()));
        ItemStack chest = new ItemStack(ModWarsuit.CHESTPLATE.get());
        // The charge is written into the chest's tag before it is equipped, so the suit starts at
        // exactly that value.
        chest.m_41784_().m_128405_(WarsuitItem.TAG_CHARGE, charge);
        p.m_8061_(EquipmentSlot.CHEST, chest);
        p.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModWarsuit.LEGGINGS.get()));
        p.m_8061_(EquipmentSlot.FEET, new ItemStack(ModWarsuit.BOOTS.get()));
        return chest;
    }

    /** A stone roof two blocks over the player's head: no sunlight. */
    private static void roof(ServerPlayer p) {
        LEVEL.m_7731_(p.m_20183_().m_6630_(3), Blocks.f_50069_.m_49966_(), 3);
    }

    /** A key event sent over the mod's channel from the client, logged in as p. */
    private static void input(ServerPlayer p, byte kind, boolean on) {
        Play.asClient(p, () -> WarsuitNet.toServer(new WarsuitNet.Input(kind, on)));
    }

    private static boolean heavy(ServerPlayer p) {
        // True when the movement-speed attribute's current value is below its base value, as it is
        // while an empty full set adds its slowdown.
        return p.m_21051_(Attributes.f_22279_).m_22135_() < p.m_21051_(Attributes.f_22279_).m_22115_();
    }

    // charge
    @Test
    void sunlightChargesTheWornSuit() {
        LEVEL.m_8615_(1000);
        LEVEL.m_8606_(12000, 0, false, false); // a clear day
        ServerPlayer p = Play.player();
        ItemStack chest = suit(p, 100, true);
        // Starting from 100 charge, 41 ticks in the sun must bring it to at least 114.
        Play.tick(41);
        assertTrue(chest.m_41783_().m_128451_(WarsuitItem.TAG_CHARGE) >= 114,
                "charge " + chest.m_41783_().m_128451_(WarsuitItem.TAG_CHARGE));
        assertFalse(heavy(p));
    }

    @Test
    void anEmptyFullSetIsDeadWeightButAPartialSetIsNot() {
        LEVEL.m_8615_(1000);
        ServerPlayer p = Play.player();
        // The roof keeps the sun off, so the charge stays at 0.
        roof(p);
        ItemStack chest = suit(p, 0, true);
        Play.tick(2);
        assertTrue(heavy(p));
        assertTrue(Play.said(p).contains("Warsuit power empty! It's dead weight."), Play.said(p));
        // Taking the chest off drops the slowdown.
        p.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        Play.tick(1);
        assertFalse(heavy(p));

        ServerPlayer q = Play.player();
        roof(q);
        // Without a helmet the set is not full, so zero charge adds no slowdown; the chest taken
        // off p still holds 0.
        suit(q, 0, false);
        Play.tick(2);
        assertFalse(heavy(q));
        assertEquals(0, chest.m_41783_().m_128451_(WarsuitItem.TAG_CHARGE));
    }

    // darts, jets and duster
    @Test
    void dartKeyFiresALoadedDart() {
        ServerPlayer p = Play.player();
        roof(p);
        ItemStack chest = suit(p, 1000, true);
        p.m_150109_().m_36054_(new ItemStack(ModDarts.COPPER_DART.get(), 5));
        Play.tick(21); // a reload fills the magazine
        // Three of the 5 carried darts went into the magazine, leaving 2 in the pack.
        assertEquals(2, p.m_150109_().m_18947_(ModDarts.COPPER_DART.get()));
        input(p, WarsuitNet.Input.DART, true);
        AABB near = p.m_20191_().m_82400_(4);
        // The first key press fires one dart, and a second press at once is refused by the
        // cooldown, so the count stays 1.
        assertEquals(1, LEVEL.m_45976_(CopperDartEntity.class, near).size());
        input(p, WarsuitNet.Input.DART, true); // still cooling down
        assertEquals(1, LEVEL.m_45976_(CopperDartEntity.class, near).size());
        Play.tick(20);
        // The next reload topped the magazine up again from the pack.
        assertEquals(3, chest.m_41783_().m_128451_(WarsuitItem.TAG_DARTS));
        // Refilling the magazine to 3 took one more dart from the pack, leaving 1.
        assertEquals(1, p.m_150109_().m_18947_(ModDarts.COPPER_DART.get()));
        int charge = chest.m_41783_().m_128451_(WarsuitItem.TAG_CHARGE);
        // The charge must have dropped by more than COST_DART but by no more than COST_DART + 3.
        assertTrue(charge >= 1000 - Warsuit.COST_DART - 3 && charge < 1000 - Warsuit.COST_DART, "charge " + charge);
    }

    @Test
    void jetsAndDusterNeedPowerAndDartsNeedAmmo() {
        LEVEL.m_8615_(1000);
        ServerPlayer p = Play.player();
        suit(p, 1000, true);
        p.m_150109_().m_36054_(new ItemStack(ModDust.COPPER_DUST.get(), 1));
        // Twenty-one ticks let the carried dust load before the keys are pressed.
        Play.tick(21);
        Play.asClient(p, () -> {
            input(p, WarsuitNet.Input.JETS, true);
            input(p, WarsuitNet.Input.DUSTER, true);
            Play.tick(1);
            // WarsuitClient reports jets and spraying by entity id once the server's state reaches
            // the client.
            assertTrue(WarsuitClient.jets(p.m_19879_()));
            assertTrue(WarsuitClient.spraying(p.m_19879_()));
            input(p, WarsuitNet.Input.JETS, false);
            input(p, WarsuitNet.Input.DUSTER, false);
            Play.tick(1);
            assertFalse(WarsuitClient.jets(p.m_19879_()));
        });
        // No darts were ever carried, so the launcher reports that it is empty.
        input(p, WarsuitNet.Input.DART, true);
        assertTrue(Play.said(p).contains("Launcher empty: carry copper darts to reload it"), Play.said(p));

        ServerPlayer flat = Play.player();
        roof(flat);
        suit(flat, 0, true);
        Play.tick(1);
        // Under a roof with zero charge, pressing the jets key must not turn the jets on.
        input(flat, WarsuitNet.Input.JETS, true);
        Play.tick(1);
        assertFalse(WarsuitClient.jets(flat.m_19879_()));
    }

    // reloading, cells and falls
    @Test
    void carriedDustAndDartsReloadTheTanks() {
        ServerPlayer p = Play.player();
        ItemStack chest = suit(p, 1000, true);
        p.m_150109_().m_36054_(new ItemStack(ModDust.COPPER_DUST.get(), 5));
        p.m_150109_().m_36054_(new ItemStack(ModDarts.COPPER_DART.get(), 2));
        Play.tick(40);
        // Two of the 5 dust fill the tank to DUST_TANK and both darts go into the magazine.
        assertEquals(Warsuit.DUST_TANK, chest.m_41783_().m_128451_(WarsuitItem.TAG_DUST));
        assertEquals(3, p.m_150109_().m_18947_(ModDust.COPPER_DUST.get()));
        assertEquals(2, chest.m_41783_().m_128451_(WarsuitItem.TAG_DARTS));
        assertEquals(0, p.m_150109_().m_18947_(ModDarts.COPPER_DART.get()));
    }

    @Test
    void sneakUsingACellSwapsItIntoTheChest() {
        ServerPlayer p = Play.player();
        ItemStack chest = suit(p, 1500, true);
        Play.tick(1);
        p.m_20260_(true);
        // Sneak-using a cell with id 2 and 9000 charge puts both values into the chest; the
        // chest's old 1500 charge comes back as a copper cell, allowing a difference of 2.
        Play.use(p, MechCellItem.of(2, 9000));
        assertEquals(2, chest.m_41783_().m_128451_(WarsuitItem.TAG_CELL));
        assertEquals(9000, chest.m_41783_().m_128451_(WarsuitItem.TAG_CHARGE));
        ItemStack old = ItemStack.f_41583_;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (p.m_150109_().m_8020_(i).m_150930_(ModStation.COPPER_CELL.get())) old = p.m_150109_().m_8020_(i);
        assertEquals(1500, MechCellItem.charge(old), 2);
        assertTrue(Play.said(p).contains("Warsuit cell: "), Play.said(p));
    }

    @Test
    void aPoweredSuitHalvesFallDamageAndJetsCancelIt() {
        ServerPlayer bare = Play.player(), suited = Play.player(), jetting = Play.player();
        suit(suited, 5000, true);
        suit(jetting, 5000, true);
        Play.tick(1);
        input(jetting, WarsuitNet.Input.JETS, true);
        for (ServerPlayer p : new ServerPlayer[]{bare, suited, jetting})
            p.m_142535_(10f, 1f, p.m_269291_().m_268989_());
        assertEquals(13f, bare.m_21223_());
        assertEquals(16f, suited.m_21223_());
        assertEquals(20f, jetting.m_21223_());
    }

    @Test
    void aShotJustBeforeTakingTheChestOffIsNotRefunded() {
        ServerPlayer p = Play.player();
        roof(p);
        suit(p, 1000, true);
        p.m_150109_().m_36054_(new ItemStack(ModDarts.COPPER_DART.get(), 3));
        Play.tick(21); // a reload fills the magazine
        input(p, WarsuitNet.Input.DART, true);
        p.f_36095_.m_7648_(p, 6); // shift-click the chest piece into the pack
        Play.tick(1);
        ItemStack off = ItemStack.f_41583_;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (p.m_150109_().m_8020_(i).m_150930_(ModWarsuit.CHESTPLATE.get())) off = p.m_150109_().m_8020_(i);
        // The magazine of 3 lost one dart to the shot, and the chest piece taken off must still
        // show 2.
        assertEquals(2, off.m_41783_().m_128451_(WarsuitItem.TAG_DARTS));
    }

    // garage bots
    @Test
    void garageBotsFitTheSuitInTheBay() {
        ServerPlayer p = Play.player();
        BlockPos floor = p.m_20183_().m_7918_(0, -1, 2);
        // The station is placed on the block one down and two south of the player.
        Play.useOn(p, new ItemStack(ModStation.STATION_ITEM.get()), floor, Direction.UP);
        BlockPos core = floor.m_7494_();
        Direction facing = Direction.NORTH; // the station faces the player, who looks south
        // The stand spot in the bay is computed from the core and facing with GarageShape.world.
        Vec3 stand = com.dravoro.metromanlives.station.GarageShape.world(core, facing, 0, Fitting.STAND_D, 0.125);
        p.m_6021_(stand.f_82479_, stand.f_82480_, stand.f_82481_);
        ItemStack helmet = new ItemStack(ModWarsuit.HELMET.get());
        p.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, helmet);
        p.m_150109_().m_36054_(new ItemStack(ModWarsuit.CHESTPLATE.get()));
        p.m_150109_().m_36054_(new ItemStack(ModWarsuit.LEGGINGS.get()));
        p.m_150109_().m_36054_(new ItemStack(ModWarsuit.BOOTS.get()));
        // Using the helmet on the core while standing in the bay starts the fitting.
        Play.useOn(p, helmet, core, Direction.UP);
        assertTrue(Fitting.fitting(p));
        assertTrue(Play.said(p).contains("Hold still: the bots are suiting you up."), Play.said(p));
        // Fitting.length(4) covers four pieces, and one more tick lets the fitting finish.
        Play.tick(Fitting.length(4) + 1);
        // Added to SUITED so that unsuit strips the fitted set after the test.
        SUITED.add(p);
        assertTrue(Warsuit.fullSet(p));
        assertFalse(Fitting.fitting(p));
        assertTrue(Play.said(p).contains("Warsuit fitted"), Play.said(p));
    }
}
