/*
 * Drives the Engineer's powers end to end on a live level. Each test builds a fresh engineer
 * facing +Z and places villagers, golems, blocks or a chest straight ahead. It then fires a key
 * through press or an ability toggle, advances time with Play.tick, and checks health, block
 * states, spawned entities, chat lines from Play.said and Chronicle entries. Key powers arrive as
 * tags read on the next tick, while Palladium abilities need engineerWith and ability first. Tests
 * that switch the explosive-grief rule or the loaded mod list restore them in finally blocks,
 * because the other tests expect grief on and Pehkui present.
 */
package com.dravoro.metromanlives.engineer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.chronicle.Reputation;
import com.dravoro.metromanlives.darts.CopperDartEntity;
import com.dravoro.metromanlives.darts.ModDarts;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.mech.ModMech;
import com.dravoro.metromanlives.museum.ModMuseum;
import com.dravoro.metromanlives.safety.WorldSafety;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import virtuoel.pehkui.api.ScaleData;
import org.junit.jupiter.api.Test;
import standin.Game;

/** The Engineer's key powers (keys arrive as eng_key_* tags) and his passives. */
class PowersTest {

    /** A fresh Engineer looking straight ahead along +Z. */
    static ServerPlayer engineer() {
        // Play.player() supplies the body, and the "eng" string marks him as the Engineer; a
        // player without it has pending key tags dropped unused, as keysDoNothingWhileDampened
        // checks.
        ServerPlayer p = Play.player();
        p.m_20049_("eng");
        // Yaw and pitch are both zero, so every look-based power aims along +Z at ahead()
        // positions and at villagers spawned with dx 0.
        p.m_146922_(0F);
        p.m_146926_(0F);
        return p;
    }

    /** A key press as the client sends it: a tag consumed on the next player tick. */
    static void press(ServerPlayer p, String key) {
        p.m_20049_("eng_key_" + key);
        // One tick lets the player tick consume the key. Callers often assert straight after, so a
        // power's immediate effect must land within this single tick.
        Play.tick(1);
    }

    /** An Engineer holding his Palladium power, with these abilities unlocked. */
    static ServerPlayer engineerWith(String... abilities) {
        ServerPlayer p = engineer();
        // Each command must return 1, so a misspelt ability name fails here rather than as a
        // missing power later.
        assertEquals(1, Play.command(p, "superpower add metromanlives:engineer"));
        for (String a : abilities) assertEquals(1, Play.command(p, "ability unlock @s metromanlives:engineer " + a));
        return p;
    }

    /** The player's ability key: an unlocked ability switched on or off. */
    static void ability(ServerPlayer p, String name, boolean on) {
        // Unlike press, this does not tick; callers advance time themselves, such as the 40 held
        // ticks of Arm Cannon charge.
        assertEquals(1, Play.command(p, "ability " + (on ? "enable" : "disable") + " @s metromanlives:engineer " + name));
    }

    /**
     * Offsets are dx along X and dz along Z from the player, at the fixed height 64 the tests use
     * for mobs; dx 0 with dz > 0 puts the villager in the engineer's line of sight.
     */
    static Villager villager(ServerPlayer p, double dx, double dz) {
        ServerLevel level = Play.level();
        Villager v = EntityType.f_20492_.m_20615_(level);
        v.m_6034_(p.m_20185_() + dx, 64, p.m_20189_() + dz);
        level.m_7967_(v);
        return v;
    }

    /**
     * Keeps the player's X, moves Z forward by dz and takes an explicit height; the tests pass 65,
     * one above the villagers' spawn height.
     */
    static BlockPos ahead(ServerPlayer p, int dz, int y) {
        return new BlockPos(p.m_20183_().m_123341_(), y, p.m_20183_().m_123343_() + dz);
    }

    static void explosiveGrief(boolean on) {
        // Flips the boolean rule keyed by WorldSafety.EXPLOSIVE_GRIEF; every caller switches it
        // back on in a finally block.
        Play.level().m_46469_().m_46170_(WorldSafety.EXPLOSIVE_GRIEF).m_46246_(on, Play.game().server);
    }

    private static <T extends net.minecraft.world.entity.Entity> List<T> near(ServerPlayer p, Class<T> type) {
        // Collects every entity of the class inside the player's bounding box, grown by 40 blocks
        // each way, with no filter.
        return Play.level().m_6443_(type, p.m_20191_().m_82400_(40), e -> true);
    }

    @Test
    void bladeCutsBlocksAndSlicesThenReturns() {
        ServerPlayer p = engineer();
        Villager v = villager(p, 0, 4);
        BlockPos wall = ahead(p, 8, 65);
        // The stone sits at z+8, past the villager at z+4, so one throw both slices the mob and
        // reaches the block.
        Play.level().m_7731_(wall, Blocks.f_50069_.m_49966_(), 3);
        press(p, "blade");
        assertEquals(1, near(p, NaniteBladeEntity.class).size());
        // Ten ticks give the blade time to reach the villager and the stone.
        Play.tick(10);
        assertTrue(v.m_21223_() <= v.m_21233_() - 7F, "sliced for 7 at tier I: " + v.m_21223_());
        assertTrue(Play.level().m_8055_(wall).m_60795_(), "stone cut");
        // After 40 ticks in all, the blade must have come back and left the world.
        Play.tick(30);
        assertTrue(near(p, NaniteBladeEntity.class).isEmpty(), "caught back");
    }

    @Test
    void bladeSlicesMachinesHarderAndAKillEarnsBuzzkill() {
        ServerPlayer p = engineer();
        IronGolem golem = EntityType.f_20460_.m_20615_(Play.level());
        golem.m_6034_(p.m_20185_(), 64, p.m_20189_() + 4);
        Play.level().m_7967_(golem);
        press(p, "blade");
        Play.tick(4);
        // Machines take 1.6 times the 7 tier-I damage: 7 × 1.6 = 11.2 off the golem's maximum,
        // within 0.01 for float rounding. The golem survives, so no Buzzkill yet.
        assertEquals(golem.m_21233_() - 7F * 1.6F, golem.m_21223_(), 0.01F);
        assertFalse(Chronicle.has(p, "engineer/buzzkill"));

        // A separate engineer and golem, so this throw does not depend on p's blade thrown four
        // ticks earlier.
        ServerPlayer q = engineer();
        IronGolem weak = EntityType.f_20460_.m_20615_(Play.level());
        weak.m_6034_(q.m_20185_(), 64, q.m_20189_() + 4);
        Play.level().m_7967_(weak);
        // Health 5 is below the 11.2 a slice deals, so one hit kills and earns Buzzkill.
        weak.m_21153_(5F);
        press(q, "blade");
        Play.tick(4);
        assertFalse(weak.m_6084_());
        assertTrue(Chronicle.has(q, "engineer/buzzkill"));
    }

    @Test
    void bladeRefusesWhileHeatGroundsItAndKeepsToItsCapAndGrief() {
        ServerPlayer p = engineer();
        // Two points of in_fire damage trigger the heat reaction, which is announced in chat.
        p.m_6469_(fire(), 2F);
        assertTrue(Play.said(p).contains("The heat scattered your nanites!"), Play.said(p));
        // After 21 ticks the blade is still refused: no blade entity spawns, and the chat line
        // below is checked.
        Play.tick(21);
        press(p, "blade");
        assertTrue(near(p, NaniteBladeEntity.class).isEmpty());
        assertTrue(Play.said(p).contains("Your blades are already out."), Play.said(p));

        ServerPlayer q = engineer();
        // Five stones are placed at dz 3, 6, 9, 12 and 15 on the throw's line.
        for (int dz = 3; dz <= 15; dz += 3) Play.level().m_7731_(ahead(q, dz, 65), Blocks.f_50069_.m_49966_(), 3);
        press(q, "blade");
        Play.tick(15);
        for (int dz = 3; dz <= 12; dz += 3) assertTrue(Play.level().m_8055_(ahead(q, dz, 65)).m_60795_());
        // The first four stones are cut and the fifth, at dz 15, is left standing.
        assertFalse(Play.level().m_8055_(ahead(q, 15, 65)).m_60795_(), "four cuts a throw at tier I");

        ServerPlayer r = engineer();
        BlockPos stone = ahead(r, 4, 65);
        Play.level().m_7731_(stone, Blocks.f_50069_.m_49966_(), 3);
        // Grief is off only for r's throw. The finally turns it back on even if the press or the
        // ticks fail, because other tests need blocks to break.
        explosiveGrief(false);
        try {
            press(r, "blade");
            Play.tick(10);
        } finally {
            explosiveGrief(true);
        }
        assertFalse(Play.level().m_8055_(stone).m_60795_(), "no cutting with explosive grief off");
    }

    @Test
    void cablePullsWhatItHooks() {
        ServerPlayer p = engineer();
        Villager v = villager(p, 0, 8);
        press(p, "cable");
        // The villager 8 ahead must end with Z velocity below -0.5, that is, moving back toward
        // the engineer.
        assertTrue(v.m_20184_().f_82481_ < -0.5, "yanked toward the engineer: " + v.m_20184_());

        ServerPlayer q = engineer();
        BlockPos wall = ahead(q, 6, 65);
        Play.level().m_7731_(wall, Blocks.f_50069_.m_49966_(), 3);
        // The item is centred on the wall's X and lies 1.5 blocks in front of the wall's near
        // face, on the cable's way to the block.
        ItemEntity loot = new ItemEntity(Play.level(), wall.m_123341_() + 0.5, 64, wall.m_123343_() - 1.5,
                new ItemStack(Items.f_42416_));
        Play.level().m_7967_(loot);
        press(q, "cable");
        // Both effects come from the one press: the item ends within 1.5 of the engineer, and the
        // engineer is launched along +Z toward the hooked block.
        assertTrue(loot.m_20182_().m_82554_(q.m_20182_()) < 1.5, "loose items come to the engineer");
        assertTrue(q.m_20184_().f_82481_ > 0.5, "the engineer is pulled toward the block: " + q.m_20184_());
    }

    /** With the power granted, Nanite Cables II takes a container's first stack, III boards an empty mech. */
    @Test
    void cableAtItsHigherTiersEmptiesAContainerAndHijacksAMech() {
        ServerPlayer p = engineer();
        Play.command(p, "superpower add metromanlives:engineer");
        Play.command(p, "ability unlock @s metromanlives:engineer Nanite Cables II");
        BlockPos chest = ahead(p, 4, 65);
        // Five items go into slot 3 of the fresh chest. The container must be empty after one
        // press, so the whole stack moves, not a single item.
        Play.level().m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
        ((Container) Play.level().m_7702_(chest)).m_6836_(3, new ItemStack(Items.f_42416_, 5));
        press(p, "cable");
        assertTrue(((Container) Play.level().m_7702_(chest)).m_7983_(), "the stack is taken out");
        assertTrue(p.m_150109_().m_36063_(new ItemStack(Items.f_42416_)), "into the engineer's inventory");

        ServerPlayer q = engineer();
        Play.command(q, "superpower add metromanlives:engineer");
        // Unlocking all gives the cable tier that boards a mech.
        Play.command(q, "ability unlock @s metromanlives:engineer all");
        CopperMechEntity mech = ModMech.MECH.get().m_20615_(Play.level());
        mech.m_6034_(q.m_20185_(), 64, q.m_20189_() + 5);
        Play.level().m_7967_(mech);
        press(q, "cable");
        // The mech is 5 ahead with no rider, and one press leaves the engineer riding it.
        assertEquals(mech, q.m_20202_(), "an empty mech is boarded");
        assertTrue(Chronicle.has(q, "engineer/hostile_takeover"));
    }

    @Test
    void sphereHoldsItsTargetThenBursts() {
        ServerPlayer p = engineer();
        Villager v = villager(p, 0, 5);
        Vec3 hold = v.m_20182_();
        press(p, "sphere");
        List<NaniteSphereEntity> spheres = near(p, NaniteSphereEntity.class);
        assertEquals(1, spheres.size());
        // The sphere records the villager's entity id as its target.
        assertEquals(v.m_19879_(), spheres.get(0).targetId());
        // The villager is shifted 3 along X. After one tick it must be back within 0.01 of the
        // held spot, and slowed.
        v.m_6021_(hold.f_82479_ + 3, hold.f_82480_, hold.f_82481_);
        Play.tick(1);
        assertTrue(v.m_20182_().m_82554_(hold) < 0.01, "pinned at the hold");
        assertTrue(v.m_21023_(MobEffects.f_19597_));
        Play.tick(NaniteSphereEntity.LIFE);
        assertTrue(spheres.get(0).m_213877_(), "burst after 8 s");
    }

    @Test
    void sphereMissesRefusesRechargesAndBurstsOnSecondPress() {
        ServerPlayer p = engineer();
        // Nothing is ahead yet, so this first press misses.
        press(p, "sphere");
        assertTrue(Play.said(p).contains("No target in sight."), Play.said(p));
        Play.tick(21);
        // 21 ticks later a villager is in sight, yet the press is refused, because the miss
        // started the cooldown.
        villager(p, 0, 5);
        press(p, "sphere");
        assertTrue(near(p, NaniteSphereEntity.class).isEmpty(), "a miss still spends the cooldown");
        assertTrue(Play.said(p).contains("Recharging..."), Play.said(p));

        // After 40 more ticks the cooldown has run out and a sphere spawns; the next press bursts
        // it at once.
        Play.tick(40);
        press(p, "sphere");
        NaniteSphereEntity s = near(p, NaniteSphereEntity.class).get(0);
        press(p, "sphere");
        assertTrue(s.m_213877_(), "second press bursts it");

        ServerPlayer q = engineer();
        // An armour stand 4 ahead is refused with the too-strong message instead of being held.
        ArmorStand stand = new ArmorStand(Play.level(), q.m_20185_(), 64, q.m_20189_() + 4);
        Play.level().m_7967_(stand);
        press(q, "sphere");
        assertTrue(near(q, NaniteSphereEntity.class).isEmpty());
        assertTrue(Play.said(q).contains("That one is too strong to control."), Play.said(q));
    }

    @Test
    void healMendsCleansesAndRewardsHealingOthers() {
        ServerPlayer p = engineer();
        // The engineer starts at 6 health, blinded, with m_20260_(true) applied. One press brings
        // him to 14, so 8 is healed, and it also removes blindness and adds regeneration.
        p.m_21153_(6F);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 200));
        p.m_20260_(true);
        press(p, "heal");
        assertEquals(14F, p.m_21223_(), 0.01F);
        assertFalse(p.m_21023_(MobEffects.f_19610_), "blindness cleansed");
        assertTrue(p.m_21023_(MobEffects.f_19605_), "regeneration");
        // 21 ticks are not enough for the heal cooldown, so the next press only says Recharging.
        Play.tick(21);
        press(p, "heal");
        assertTrue(Play.said(p).contains("Recharging..."), Play.said(p));

        ServerPlayer healer = engineer();
        healer.m_20049_("mega"); // only Metro Man and Megamind keep a reputation
        // A friend 4 ahead at 4 health is healed to 12, the same 8 points. The healer's reputation
        // rises by 3 over its value just before the press.
        ServerPlayer friend = Play.player(false);
        friend.m_6021_(healer.m_20185_(), 64, healer.m_20189_() + 4);
        friend.m_21153_(4F);
        int rep = Reputation.get(healer);
        press(healer, "heal");
        assertEquals(12F, friend.m_21223_(), 0.01F);
        assertEquals(rep + 3, Reputation.get(healer));
    }

    @Test
    void dartFiresADampenerDartOnItsOwnCooldown() {
        ServerPlayer p = engineer();
        // One dart must spawn, of the Dampener tier, with the firing engineer as its owner.
        press(p, "dart");
        List<CopperDartEntity> darts = near(p, CopperDartEntity.class);
        assertEquals(1, darts.size());
        assertEquals(ModDarts.DAMPENER, darts.get(0).getTier());
        assertEquals(p, darts.get(0).m_19749_());
        Play.tick(21);
        press(p, "dart");
        assertTrue(Play.said(p).contains("Recharging..."), Play.said(p));
        // After the refused press, an 8-block box around the engineer, narrower than near's 40,
        // must hold no dart.
        assertTrue(Play.level().m_6443_(CopperDartEntity.class, p.m_20191_().m_82400_(8), e -> true).isEmpty(),
                "no second dart");
    }

    @Test
    void keysDoNothingWhileDampenedAndAreDroppedWithoutTheTag() {
        ServerPlayer p = engineer();
        // Both the eng_dampened tag and 100 EngDampenTicks in persistent data are set before the
        // press. The dart key then fires nothing and reports the nanites offline.
        p.m_20049_("eng_dampened");
        p.getPersistentData().m_128405_("EngDampenTicks", 100);
        press(p, "dart");
        assertTrue(near(p, CopperDartEntity.class).isEmpty());
        assertTrue(Play.said(p).contains("Your nanites are offline."), Play.said(p));

        // This player lacks the "eng" tag: his key tag is removed within one tick and no dart
        // appears.
        ServerPlayer human = Play.player();
        human.m_20049_("eng_key_dart");
        Play.tick(1);
        assertFalse(human.m_19880_().contains("eng_key_dart"), "pending key discarded");
        assertTrue(near(human, CopperDartEntity.class).isEmpty());
    }

    @Test
    void resizeNeedsPehkui() {
        ServerPlayer p = engineer();
        // The list holds only minecraft, forge and the game's mod ids; ModList.of installs it for
        // the shrink press.
        List<String> loaded = new ArrayList<>(List.of("minecraft", "forge"));
        loaded.addAll(Play.game().modIds);
        ModList.of(loaded); // a game without Pehkui
        // Game.STANDIN_MODS goes back in right after minecraft and forge. The finally installs the
        // full list again even if the press throws.
        loaded.addAll(2, Game.STANDIN_MODS);
        try {
            press(p, "shrink");
        } finally {
            ModList.of(loaded);
        }
        // The press is refused with a chat line, and no Resize.KEY is written to persistent data.
        assertTrue(Play.said(p).contains("Resizing needs the Pehkui mod."), Play.said(p));
        assertFalse(p.getPersistentData().m_128441_(Resize.KEY));
    }

    /** Each key press moves one size step as Pehkui scale commands; Resize II reaches 1/4 and 4x. */
    @Test
    void resizeStepsThePehkuiScaleAndBothExtremesEarnBigAndSmall() {
        ServerPlayer p = engineerWith("Resize II");
        ScaleData base = ScaleData.of(p, new ResourceLocation("pehkui:base"));
        // Starting from 1, each shrink halves the scale, 1 → 1/2 → 1/4, with a 20-tick scale
        // delay. A third shrink is refused at the floor.
        press(p, "shrink");
        press(p, "shrink");
        assertEquals(0.25F, base.getTargetScale());
        assertEquals(20, base.getScaleTickDelay());
        assertTrue(Play.said(p).contains("Size: 1/4"), Play.said(p));
        press(p, "shrink");
        assertTrue(Play.said(p).contains("You can't get any smaller."), Play.said(p));
        assertFalse(Chronicle.has(p, "engineer/big_and_small"));
        // Four grows double the scale from 1/4: 1/2, 1, 2, 4. Having reached both 1/4 and 4 earns
        // big_and_small.
        for (int i = 0; i < 4; i++) press(p, "grow");
        assertEquals(4F, base.getTargetScale());
        assertTrue(Chronicle.has(p, "engineer/big_and_small"), "a quarter and four times over");

        ServerPlayer q = engineerWith("Resize I");
        press(q, "shrink");
        press(q, "shrink");
        assertEquals(0.5F, ScaleData.of(q, new ResourceLocation("pehkui:base")).getTargetScale(), "Resize I stops at 1/2");
    }

    /** The cannon held 40 ticks fires a full-charge beam on release, and the wave breaks what is not clap_proof. */
    @Test
    void armCannonAtFullChargeHurtsAndSendsAWaveThroughBlocks() {
        ServerPlayer p = engineerWith("Arm Cannon");
        Villager v = villager(p, 0, 3);
        // A stone and a vault wall block each sit one step off the cell 4 ahead.
        BlockPos stone = ahead(p, 4, 65).m_122024_(), vault = ahead(p, 4, 65).m_122029_();
        Play.level().m_7731_(stone, Blocks.f_50069_.m_49966_(), 3);
        Play.level().m_7731_(vault, ModMuseum.VAULT_WALL.get().m_49966_(), 3);
        ability(p, "Arm Cannon", true);
        // 40 held ticks give full charge, and the villager 3 ahead stays unhurt while the ability
        // is on.
        Play.tick(40);
        assertEquals(v.m_21233_(), v.m_21223_(), "nothing fires while held");
        ability(p, "Arm Cannon", false);
        // One tick after release the beam has hit for 8; 15 more ticks let the wave reach the
        // blocks.
        Play.tick(1);
        assertEquals(v.m_21233_() - 8F, v.m_21223_(), 0.01F, "tier I at full charge");
        Play.tick(15);
        assertTrue(Play.level().m_8055_(stone).m_60795_(), "stone broken");
        assertEquals(ModMuseum.VAULT_WALL.get(), Play.level().m_8055_(vault).m_60734_(), "clap_proof stays");

        ServerPlayer q = engineerWith("Arm Cannon");
        BlockPos kept = ahead(q, 4, 65).m_122024_();
        Play.level().m_7731_(kept, Blocks.f_50069_.m_49966_(), 3);
        explosiveGrief(false);
        try {
            ability(q, "Arm Cannon", true);
            Play.tick(40);
            ability(q, "Arm Cannon", false);
            // The same 1 + 15 ticks after release as above, but with grief off.
            Play.tick(16);
        } finally {
            explosiveGrief(true);
        }
        assertFalse(Play.level().m_8055_(kept).m_60795_(), "no wave with explosive grief off");
    }

    /** Held Smother pins the target looked at and drains its air until it drowns. */
    @Test
    void smotherPinsItsTargetAndDrownsIt() {
        ServerPlayer p = engineerWith("Smother");
        Villager v = villager(p, 0, 4);
        ability(p, "Smother", true);
        // After 80 ticks of Smother, the villager's effect amplifiers are 6 and 128.
        Play.tick(80);
        assertEquals(6, v.m_21124_(MobEffects.f_19597_).m_19564_(), "held still");
        assertEquals(128, v.m_21124_(MobEffects.f_19603_).m_19564_(), "no jumping away");
        assertEquals(-20 + 4, v.m_20146_(), "its air drained to -20, then 4 regained in its own tick");
        assertEquals(v.m_21233_() - 1.5F - 2F, v.m_21223_(), 0.01F, "10 drained and 4 regained a tick: airless from tick 51, hit at 60 and 80");
    }

    /** Switching Armor Form on bolts the metal on and earns Full Metal. */
    @Test
    void armorFormEarnsFullMetal() {
        ServerPlayer p = engineerWith("Armor Form");
        Play.tick(1);
        assertFalse(Chronicle.has(p, "engineer/full_metal"));
        ability(p, "Armor Form", true);
        Play.tick(1);
        assertTrue(Chronicle.has(p, "engineer/full_metal"));
    }

    /** Saw Arms II add 9 to a direct hit, doubled on machines; a machine killed so earns Buzzkill. */
    @Test
    void sawArmsAddTheirBonusAndDoubleItOnMachines() {
        ServerPlayer p = engineerWith("Saw Arms", "Saw Arms II");
        ability(p, "Saw Arms", true);
        Villager v = villager(p, 0, 1);
        // The villager 1 ahead takes 10: a fist of 1 plus the 9 from Saw Arms II.
        p.m_5706_(v);
        assertEquals(v.m_21233_() - 10F, v.m_21223_(), 0.01F, "a fist and the saws");

        IronGolem golem = EntityType.f_20460_.m_20615_(Play.level());
        golem.m_6034_(p.m_20185_() + 1, 64, p.m_20189_());
        Play.level().m_7967_(golem);
        // Health 15 against (1 + 9) × 2 = 20, so one blow kills the golem and earns Buzzkill.
        golem.m_21153_(15F);
        p.m_5706_(golem);
        assertFalse(golem.m_6084_(), "(1 + 9) x 2 on a machine");
        assertTrue(Chronicle.has(p, "engineer/buzzkill"));
    }

    private static DamageSource fire() {
        // Builds an in_fire damage source from the level's damage-type registry; the heat tests
        // use it.
        ResourceKey<net.minecraft.world.damagesource.DamageType> inFire = ResourceKey.m_135785_(Registries.f_268580_,
                new ResourceLocation("minecraft", "in_fire"));
        return new DamageSource(Play.level().m_9598_().m_175515_(Registries.f_268580_).m_246971_(inFire));
    }

    @Test
    void heatHurtsAnEngineerHalfAgainAndLightningScramblesHim() {
        ServerPlayer eng = engineer();
        ServerPlayer human = Play.player();
        // Both players take 4. The human loses 4, and the engineer loses 4 × 1.5 = 6.
        eng.m_6469_(fire(), 4F);
        human.m_6469_(fire(), 4F);
        assertEquals(human.m_21233_() - 4F, human.m_21223_(), 0.01F);
        assertEquals(eng.m_21233_() - 6F, eng.m_21223_(), 0.01F);

        ServerPlayer struck = engineer();
        // The bolt lands at the player's X and Z at height 64. One tick later he is scrambled and
        // told so, and 100 ticks later the tag is gone.
        LightningBolt bolt = EntityType.f_20465_.m_20615_(Play.level());
        bolt.m_6034_(struck.m_20185_(), 64, struck.m_20189_());
        Play.level().m_7967_(bolt);
        Play.tick(1);
        assertTrue(struck.m_19880_().contains("eng_scrambled"));
        assertTrue(Play.said(struck).contains("Electricity scrambled your nanites!"), Play.said(struck));
        Play.tick(100);
        assertFalse(struck.m_19880_().contains("eng_scrambled"), "five seconds");
    }
}
