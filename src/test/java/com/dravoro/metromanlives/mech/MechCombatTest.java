/*
 * Tests a piloted Copper Mech in combat by sending the pilot's client packets through MechNet and
 * ImpactNet inside Play.asClient, then ticking the server. piloted seats a player on a fresh mech
 * four blocks north with yaw 0, so targets placed at positive dz and zero dx sit straight ahead
 * and aimAt only has to set the pitch. A weapon must be drawn and its deploy time waited out
 * before fire, which repeats the trigger on even ticks. Charge, ammo taken from the pilot's
 * inventory and action-bar messages are read back after each step.
 */
package com.dravoro.metromanlives.mech;

import static org.junit.jupiter.api.Assertions.*;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.darts.CopperDartEntity;
import com.dravoro.metromanlives.darts.ModDarts;
import com.dravoro.metromanlives.dust.ModDust;
import com.dravoro.metromanlives.grenade.CopperGrenadeEntity;
import com.dravoro.metromanlives.grenade.ModGrenades;
import com.dravoro.metromanlives.impact.ImpactNet;
import com.dravoro.metromanlives.safety.WorldSafety;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The Copper Mech in a fight: punches, weapons, the shield, ammo, battle damage, grip, slam, wreck. */
class MechCombatTest {

    /** A player aboard a fresh mech at the north end of their floor, both looking south down it. */
    private static CopperMechEntity piloted(ServerPlayer p, MechUpgrades u) {
        ServerLevel level = Play.level();
        CopperMechEntity m = ModMech.MECH.get().m_20615_(level);
        m.m_7678_(p.m_20185_(), 64, p.m_20189_() - 4, 0f, 0f);
        m.setUpgrades(u);
        level.m_7967_(m);
        p.m_146922_(0f);
        p.m_146926_(0f);
        p.m_36157_(m, InteractionHand.MAIN_HAND);
        // Fails at once if the interaction did not seat the player on m, so later failures point
        // at combat, not mounting.
        assertSame(m, p.m_20202_());
        return m;
    }

    /** A villager dz blocks south of the mech (dx east). */
    private static Villager villager(CopperMechEntity m, double dx, double dz) {
        Villager v = new Villager(EntityType.f_20492_, Play.level());
        v.m_6034_(m.m_20185_() + dx, 64, m.m_20189_() + dz);
        Play.level().m_7967_(v);
        return v;
    }

    /** An iron golem (with its 100 health) dz blocks south of the mech. */
    private static IronGolem golem(CopperMechEntity m, double dz) {
        IronGolem golem = new IronGolem(EntityType.f_20460_, Play.level());
        // Health is raised to 100 and set to match, so the damage checks read a plain difference
        // from 100.
        golem.m_21051_(Attributes.f_22276_).m_22100_(100.0);
        golem.m_21153_(100f);
        golem.m_6034_(m.m_20185_(), 64, m.m_20189_() + dz);
        Play.level().m_7967_(golem);
        return golem;
    }

    /** Points the pilot's eyes at the middle of the entity. */
    private static void aimAt(ServerPlayer p, Entity e) {
        // Sets only the pitch, from the vertical offset over the horizontal distance. Yaw stays 0,
        // so this aims right only at targets due south. For example, a target centre 1 below the
        // eyes and 8 away gives -atan2(-1, 8), about 7.1 degrees down.
        Vec3 d = e.m_20191_().m_82399_().m_82546_(p.m_146892_());
        p.m_146926_((float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
    }

    /** Selects a slot and waits out its deploy time. */
    private static void draw(ServerPlayer p, int slot) {
        Play.asClient(p, () -> MechNet.sendWeapon(slot));
        // One tick past DEPLOY_TICKS. aWeaponFiresOnlyOnceDeployedAndWithAmmoAndPower shows that
        // triggers within DEPLOY_TICKS - 2 ticks of selecting do nothing.
        Play.tick(CopperMechEntity.DEPLOY_TICKS + 1);
    }

    /** Holds the trigger for n ticks (the client repeats the trigger packet every other tick). */
    private static void fire(ServerPlayer p, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Triggers go out on ticks 0, 2, 4 and so on, so fire(p, 1) sends one trigger and runs
            // one tick, and fire(p, 4) sends two.
            if (i % 2 == 0) Play.asClient(p, MechNet::sendTrigger);
            Play.tick(1);
        }
    }

    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (p.m_150109_().m_8020_(i).m_150930_(item)) n += p.m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    private static <T extends Entity> List<T> near(Class<T> type, Entity at, double r) {
        // Searches the entity's bounding box grown by r on every side, so r = 64 takes in the
        // whole test area around the mech.
        return Play.level().m_45976_(type, at.m_20191_().m_82400_(r));
    }

    // ---- punch ----

    @Test
    void aPunchLandsOnTheSwingAndSpendsCharge() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE);
        IronGolem golem = golem(m, 3);
        float before = golem.m_21223_();
        Play.asClient(p, ImpactNet::sendMechPunch);
        // The punch's 25 charge is taken as soon as the packet is handled, before any tick, while
        // the damage waits for the swing.
        assertEquals(6000 - 25, m.getCharge());
        Play.tick(CopperMechEntity.PUNCH_HIT_TICK - 1);
        assertEquals(before, golem.m_21223_(), "not before the swing lands");
        Play.tick(1);
        // The golem three ahead loses exactly PUNCH_DAMAGE once PUNCH_HIT_TICK ticks have passed.
        assertEquals(before - CopperMechEntity.PUNCH_DAMAGE, golem.m_21223_(), 0.01f);
    }

    @Test
    void punchesHitAtMostThreeCoolDownAndNeedPower() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE);
        // Four villagers stand within reach: three abreast at 3 blocks and one at 3.5 behind the
        // middle. Exactly three must end up failing m_6084_, so the punch reaches no more than
        // three.
        List<Villager> crowd = List.of(villager(m, -1, 3), villager(m, 0, 3), villager(m, 1, 3), villager(m, 0, 3.5));
        Play.asClient(p, ImpactNet::sendMechPunch);
        Play.tick(CopperMechEntity.PUNCH_HIT_TICK);
        assertEquals(3, crowd.stream().filter(v -> !v.m_6084_()).count());
        int charge = m.getCharge();
        Play.asClient(p, ImpactNet::sendMechPunch);
        assertEquals(charge, m.getCharge(), "cooling down");
        Play.tick(CopperMechEntity.PUNCH_COOLDOWN);
        // 20 is below the 25 a punch costs, so the punch is refused with a message and no charge
        // is taken.
        m.setCharge(20);
        Play.asClient(p, ImpactNet::sendMechPunch);
        assertTrue(Play.said(p).endsWith("Power too low to punch"));
        assertEquals(20, m.getCharge());
    }

    @Test
    void withNothingInReachAPunchSmashesTheBlockLookedAtUnlessTheRuleForbids() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE);
        BlockPos floor = m.m_20183_().m_7918_(0, -1, 3);
        // Aims at the top face of the floor block three ahead, which is its centre raised by 0.5.
        Vec3 d = Vec3.m_82512_(floor).m_82520_(0, 0.5, 0).m_82546_(p.m_146892_());
        p.m_146926_((float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
        // The finally block turns MECH_BREAKS_BLOCKS back on even if the assertion inside fails,
        // so the second punch and later tests run with it on.
        Play.level().m_46469_().m_46170_(WorldSafety.MECH_BREAKS_BLOCKS).m_46246_(false, null);
        try {
            Play.asClient(p, ImpactNet::sendMechPunch);
            Play.tick(CopperMechEntity.PUNCH_HIT_TICK);
            assertTrue(Play.level().m_8055_(floor).m_60713_(Blocks.f_50069_), "mechs may not break blocks");
        } finally {
            Play.level().m_46469_().m_46170_(WorldSafety.MECH_BREAKS_BLOCKS).m_46246_(true, null);
        }
        // Waiting out PUNCH_COOLDOWN lets the second punch through, and with the setting back on
        // it removes the floor block.
        Play.tick(CopperMechEntity.PUNCH_COOLDOWN);
        Play.asClient(p, ImpactNet::sendMechPunch);
        Play.tick(CopperMechEntity.PUNCH_HIT_TICK);
        assertTrue(Play.level().m_8055_(floor).m_60795_());
    }

    // ---- weapons ----

    @Test
    void theLazerBurnsWhatThePilotAimsAt() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE.withArm(MechUpgrades.RIGHT, MechUpgrades.ARM_LAZER));
        IronGolem golem = golem(m, 8);
        aimAt(p, golem);
        draw(p, CopperMechEntity.RIGHT_ARM);
        float hp = golem.m_21223_();
        int charge = m.getCharge();
        fire(p, 1);
        assertEquals(hp - CopperMechEntity.LAZER_DAMAGE, golem.m_21223_(), 0.01f);
        assertTrue(golem.m_6060_(), "set alight");
        // The spent charge may be up to 3 short of LAZER_COST and the check still passes.
        assertTrue(m.getCharge() <= charge - CopperMechEntity.LAZER_COST + 3);
        assertTrue(m.isFiring());
    }

    @Test
    void aWeaponFiresOnlyOnceDeployedAndWithAmmoAndPower() {
        ServerPlayer p = Play.player();
        // Drawing RIGHT_ARM gives the cannon here and LEFT_ARM the duster, as the messages below
        // show.
        CopperMechEntity m = piloted(p, new MechUpgrades(0, 0, MechUpgrades.ARM_CANNON, MechUpgrades.ARM_DUSTER,
                MechUpgrades.POD_NONE));
        Villager v = villager(m, 0, 8);
        aimAt(p, v);
        // The weapon is selected without waiting. Triggers during the first DEPLOY_TICKS - 2 ticks
        // spend no ingot; two more ticks finish deploying, and then one trigger spends one ingot.
        Play.asClient(p, () -> MechNet.sendWeapon(CopperMechEntity.RIGHT_ARM));
        p.m_150109_().m_36054_(new ItemStack(Items.f_151052_, 2));
        fire(p, CopperMechEntity.DEPLOY_TICKS - 2);
        assertEquals(2, count(p, Items.f_151052_), "still deploying");
        Play.tick(2);
        fire(p, 1);
        assertEquals(1, count(p, Items.f_151052_), "one copper ingot a shot");
        Play.tick(5);
        assertTrue(v.m_21223_() < v.m_21233_(), "the slug hits");
        // The inventory is cleared only after the cooldown, so the next trigger finds the cannon
        // empty rather than still cooling down.
        Play.tick(CopperMechEntity.CANNON_COOLDOWN);
        p.m_150109_().m_6211_();
        fire(p, 1);
        assertTrue(Play.said(p).endsWith("Cannon empty: carry copper ingots to load it"), Play.said(p));

        draw(p, CopperMechEntity.LEFT_ARM);
        fire(p, 1);
        // This trigger comes soon after the cannon's empty warning, so the duster's own warning is
        // held back. 20 ticks later it is shown.
        assertFalse(Play.said(p).contains("Duster tank empty"), "one warning a second");
        Play.tick(20);
        fire(p, 1);
        assertTrue(Play.said(p).endsWith("Duster tank empty: carry Copper Dust to refill it"));

    }

    @Test
    void theSmokeLauncherNeedsFourDustAndPowerBeforeTakingAny() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE.withPod(MechUpgrades.POD_SMOKE));
        // 3 dust is one short of the 4 needed, so the shot is refused with a message.
        p.m_150109_().m_36054_(new ItemStack(ModDust.COPPER_DUST.get(), 3));
        draw(p, CopperMechEntity.POD);
        fire(p, 1);
        assertTrue(Play.said(p).endsWith("Smoke launcher needs 4 Copper Dust"));
        Play.tick(20); // the trigger is let go; one warning a second
        // Topping up to exactly 4 dust while cutting charge to 30 gives the power message instead,
        // and all 4 dust stay in the inventory.
        p.m_150109_().m_36054_(new ItemStack(ModDust.COPPER_DUST.get(), 1));
        m.setCharge(30);
        fire(p, 1);
        assertTrue(Play.said(p).endsWith("Power too low for the smoke launcher"));
        assertEquals(4, count(p, ModDust.COPPER_DUST.get()), "nothing is taken for a shot that can't be fired");
        // One tick after the power returns, the trigger sent by the last fire is still held, so
        // the shot goes off: the 4 dust are spent and more than 50 charge is used.
        m.setCharge(3000);
        Play.tick(1);
        assertEquals(0, count(p, ModDust.COPPER_DUST.get()), "the held trigger fires once there is power");
        assertTrue(m.getCharge() < 3000 - 50);
    }

    @Test
    void theDrillGrindsThroughTheBlockAhead() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE.withArm(MechUpgrades.RIGHT, MechUpgrades.ARM_DRILL));
        // A stone block two up and three south of the mech, which the pilot aims at through its
        // centre.
        BlockPos wall = m.m_20183_().m_7918_(0, 2, 3);
        Play.level().m_7731_(wall, Blocks.f_50069_.m_49966_(), 3);
        Vec3 d = Vec3.m_82512_(wall).m_82546_(p.m_146892_());
        p.m_146926_((float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
        draw(p, CopperMechEntity.RIGHT_ARM);
        // After three ticks (two triggers) the block still stands, and ten more break it, so
        // drilling takes more than 3 and at most 13 ticks of held trigger.
        fire(p, 3);
        assertTrue(Play.level().m_8055_(wall).m_60713_(Blocks.f_50069_), "it takes a while");
        fire(p, 10);
        assertTrue(Play.level().m_8055_(wall).m_60795_());
    }

    @Test
    void theShoulderPodsLaunchDartsAndGrenadesFromThePilotsStock() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE.withPod(MechUpgrades.POD_DARTS));
        p.m_150109_().m_36054_(new ItemStack(ModDarts.COPPER_DART.get(), 3));
        // Drawing the pod loads all 3 carried darts into the mech. One shot leaves 2 and puts one
        // dart entity in the world.
        draw(p, CopperMechEntity.POD);
        assertEquals(3, m.getDarts());
        fire(p, 1);
        assertEquals(2, m.getDarts());
        assertEquals(1, near(CopperDartEntity.class, m, 64).size());

        // After switching the same mech to the mortar, grenades are counted in the pilot's
        // inventory instead, dropping from 2 to 1 after one shot.
        m.setUpgrades(MechUpgrades.BASE.withPod(MechUpgrades.POD_MORTAR));
        p.m_150109_().m_36054_(new ItemStack(ModGrenades.GRENADE.get(), 2));
        draw(p, CopperMechEntity.POD);
        fire(p, 1);
        assertEquals(1, count(p, ModGrenades.GRENADE.get()));
        assertEquals(1, near(CopperGrenadeEntity.class, m, 64).size());
    }

    @Test
    void theTeslaCoilChainsToNearbyTargetsAndSlowsThem() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE.withArm(MechUpgrades.LEFT, MechUpgrades.ARM_TESLA));
        // first is 6 ahead. second is about 3.2 blocks from it (3 east, 1 further), and far is
        // about 8.1 from it (7 west, 4 further), so the arc reaches second but not far.
        Villager first = villager(m, 0, 6), second = villager(m, 3, 7), far = villager(m, -7, 10);
        aimAt(p, first);
        draw(p, CopperMechEntity.LEFT_ARM);
        fire(p, 8);
        assertTrue(first.m_21223_() < first.m_21233_());
        assertTrue(second.m_21223_() < second.m_21233_(), "the arc jumps on");
        // MobEffects.f_19597_ on the first target is the slowing the test name refers to.
        assertTrue(first.m_21023_(MobEffects.f_19597_));
        assertEquals(far.m_21233_(), far.m_21223_(), "too far to jump to");
    }

    @Test
    void theGrappleHooksAWallAndWinchesWhileHeld() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE.withArm(MechUpgrades.LEFT, MechUpgrades.ARM_GRAPPLE));
        // A stone wall 5 wide and 5 high, ten blocks south, gives the hook something to embed in.
        for (int dx = -2; dx <= 2; dx++)
            for (int dy = 0; dy < 5; dy++)
                Play.level().m_7731_(m.m_20183_().m_7918_(dx, dy, 10), Blocks.f_50069_.m_49966_(), 3);
        draw(p, CopperMechEntity.LEFT_ARM);
        // Four ticks of trigger leave the hook in state 2. Four more keep it winching, which costs
        // charge, and four ticks with no trigger release it to state 0.
        fire(p, 4);
        assertEquals(2, m.getHookState(), "embedded in the wall");
        int charge = m.getCharge();
        fire(p, 4);
        assertTrue(m.getCharge() < charge, "the winch draws power");
        Play.tick(4);
        assertEquals(0, m.getHookState(), "let go with the trigger");
    }

    @Test
    void theShieldBashesWhatIsInFront() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE.withArm(MechUpgrades.LEFT, MechUpgrades.ARM_SHIELD));
        // front, 2.5 ahead, loses exactly 6 of its 20 health to one bash and moves south faster
        // than 0.5. back, 2.5 behind, is untouched.
        Villager front = villager(m, 0, 2.5), back = villager(m, 0, -2.5);
        draw(p, CopperMechEntity.LEFT_ARM);
        fire(p, 1);
        assertEquals(14f, front.m_21223_(), 0.01f);
        assertTrue(front.m_20184_().f_82481_ > 0.5, "knocked away");
        assertEquals(20f, back.m_21223_());
    }

    // ---- shield ----

    @Test
    void aRaisedShieldDeflectsProjectilesAndBluntsBlowsFromTheFront() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE.withArm(MechUpgrades.LEFT, MechUpgrades.ARM_SHIELD));
        Villager front = villager(m, 0, 3), back = villager(m, 0, -3);
        CopperDartEntity dart = new CopperDartEntity(Play.level(), m.m_20185_(), 65, m.m_20189_() + 3, 0);
        // With no shield raised, a 40 blow from the front takes 500 down to 460.
        m.m_6469_(m.m_269291_().m_269333_(front), 40f);
        assertEquals(460f, m.m_21223_(), 0.01f, "no shield up yet");
        draw(p, CopperMechEntity.LEFT_ARM);
        assertTrue(m.shieldUp());
        m.m_21153_(500f);
        // Health is reset to 500. A projectile source from the front is refused outright: m_6469_
        // returns false and health is unchanged.
        assertFalse(m.m_6469_(m.m_269291_().m_269299_(dart, front), 50f), "deflected");
        assertEquals(500f, m.m_21223_());
        m.f_19802_ = 0;
        // With the shield up, a 100 blow from the front costs 15% of it, so 500 - 15 = 485. The
        // same blow from behind costs all 100, so 485 - 100 = 385.
        m.m_6469_(m.m_269291_().m_269333_(front), 100f);
        assertEquals(485f, m.m_21223_(), 0.01f, "cut to 15%");
        m.f_19802_ = 0;
        m.m_6469_(m.m_269291_().m_269333_(back), 100f);
        assertEquals(385f, m.m_21223_(), 0.01f, "the back is open");
    }

    // ---- ammo ----

    @Test
    void theDusterTankFillsFromThePilotsCopperDust() {
        ServerPlayer p = Play.player();
        // The dust is in the inventory before mounting. After 10 ticks the tank is full and 10 - 2
        // = 8 units have been moved into it.
        p.m_150109_().m_36054_(new ItemStack(ModDust.COPPER_DUST.get(), 10));
        CopperMechEntity m = piloted(p, MechUpgrades.BASE.withArm(MechUpgrades.RIGHT, MechUpgrades.ARM_DUSTER));
        Play.tick(10);
        assertEquals(CopperMechEntity.DUST_TANK, m.getDust());
        assertEquals(2, count(p, ModDust.COPPER_DUST.get()), "only whole units that fit are taken");
    }

    @Test
    void anEmptyDartPodLoadsTheBestTierCarriedOnly() {
        ServerPlayer p = Play.player();
        // Both tiers are carried, 5 each. The pod loads tier 2, takes all 5 of the super
        // compressed darts and leaves the plain ones alone.
        p.m_150109_().m_36054_(new ItemStack(ModDarts.COPPER_DART.get(), 5));
        p.m_150109_().m_36054_(new ItemStack(ModDarts.SUPER_COMPRESSED_COPPER_DART.get(), 5));
        CopperMechEntity m = piloted(p, MechUpgrades.BASE.withPod(MechUpgrades.POD_DARTS));
        Play.tick(20);
        assertEquals(2, m.getDartTier());
        assertEquals(5, m.getDarts());
        assertEquals(5, count(p, ModDarts.COPPER_DART.get()), "tiers are never mixed");
        assertEquals(0, count(p, ModDarts.SUPER_COMPRESSED_COPPER_DART.get()));

        ServerPlayer creative = Play.player();
        // In creative the magazine reaches MAGAZINE although only 2 darts are carried, and those 2
        // stay in the inventory.
        creative.f_8941_.m_143473_(net.minecraft.world.level.GameType.CREATIVE);
        creative.m_150109_().m_36054_(new ItemStack(ModDarts.COPPER_DART.get(), 2));
        CopperMechEntity free = piloted(creative, MechUpgrades.BASE.withPod(MechUpgrades.POD_DARTS));
        Play.tick(10);
        assertEquals(CopperMechEntity.MAGAZINE, free.getDarts(), "creative fills the magazine");
        assertEquals(2, count(creative, ModDarts.COPPER_DART.get()));
    }

    // ---- battle damage ----

    @Test
    void heavyHitsBreakPartsAndTellThePilot() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE);
        // 60 from 500 leaves 440, which is 88% and under the 90% mark, so one part breaks.
        m.m_6469_(m.m_269291_().m_269264_(), 60f); // under 90%: stage 1
        assertEquals(1, m.battle.count());
        // bits() holds one bit per broken part. With one part broken, its trailing-zero count is
        // that part's index, which is used for the range check and to look up its line in NEWS.
        int part = Integer.numberOfTrailingZeros(m.battle.bits());
        assertTrue(part >= BattleDamage.PAULDRON_R && part <= BattleDamage.SERVO_L, "only shallow parts at stage 1");
        assertTrue(Play.said(p).endsWith("\u26A0 " + BattleDamage.NEWS[part]), Play.said(p));
        m.f_19802_ = 0;
        // Another 220 leaves 440 - 220 = 220 of 500.
        m.m_6469_(m.m_269291_().m_269264_(), 220f); // 44%: three more stages
        assertEquals(4, m.battle.count());
    }

    @Test
    void brokenPartsSlowWeakenAndOpenTheHullAndTheLeakDrainsCharge() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE);
        // Breaks four parts at once by setting their bits. The expected values below multiply 0.17
        // by 0.88 and 32 by 0.85 for the two attributes read.
        m.battle.setBits(1 << BattleDamage.KNEE_L | 1 << BattleDamage.SERVO_R | 1 << BattleDamage.PAULDRON_R
                | 1 << BattleDamage.PACK);
        assertEquals(0.17 * 0.88, m.m_21133_(Attributes.f_22279_), 1e-6);
        assertEquals(32 * 0.85, m.m_21133_(Attributes.f_22281_), 1e-6);
        m.m_6469_(m.m_269291_().m_269264_(), 10f);
        // 10 damage plus 10% is 11, so 500 - 11 = 489.
        assertEquals(489f, m.m_21223_(), 0.01f, "a missing pauldron lets 10% more through");
        m.setCharge(3000);
        Play.tick(10);
        // The charge must end below 3000 + 30 - 10 = 3020 after 10 ticks.
        assertTrue(m.getCharge() < 3000 + 10 * 3 - 10, "the pack bleeds charge: " + m.getCharge());
    }

    // ---- grip (dismounting while gripping is in MechPilotTest) ----

    private static CopperMechEntity gripper(ServerPlayer p) {
        return piloted(p, new MechUpgrades(0, MechUpgrades.GRIP));
    }

    @Test
    void theGripHoldsSqueezesAndThrows() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = gripper(p);
        Villager v = villager(m, 0, 3);
        // The grab takes the villager three ahead as soon as the packet is handled, before any
        // tick.
        Play.asClient(p, () -> MechNet.sendGrip(MechNet.Grip.GRAB));
        assertSame(v, m.moves.held());
        assertTrue(v.m_21525_(), "no AI in the fist");
        assertTrue(Play.said(p).endsWith("Got it! Punch to squeeze, right-click to throw, climb out to drop"));
        Play.tick(2);
        assertTrue(v.m_20186_() > 64.5, "lifted to the fist");
        Play.asClient(p, ImpactNet::sendMechPunch);
        // A punch while holding squeezes instead, and the held villager loses exactly
        // SQUEEZE_DAMAGE from 20.
        assertEquals(20f - MechMoves.SQUEEZE_DAMAGE, v.m_21223_(), 0.01f);
        Play.asClient(p, () -> MechNet.sendGrip(MechNet.Grip.THROW));
        // After THROW_WINDUP ticks the fist is empty and the villager has its AI back. It counts
        // as thrown if it is already more than 3 blocks south of the mech or still moving south
        // faster than 0.5.
        Play.tick(MechMoves.THROW_WINDUP);
        assertFalse(m.moves.holding());
        assertFalse(v.m_21525_(), "its own AI back");
        assertTrue(v.m_20189_() > m.m_20189_() + 3 || v.m_20184_().f_82481_ > 0.5, "hurled along the look");
    }

    @Test
    void theGripNeedsItsModuleFreeHandsAndSomethingSmallInReach() {
        ServerPlayer p = Play.player();
        CopperMechEntity bare = piloted(p, MechUpgrades.BASE.withArm(MechUpgrades.RIGHT, MechUpgrades.ARM_LAZER));
        villager(bare, 0, 3);
        Play.asClient(p, () -> MechNet.sendGrip(MechNet.Grip.GRAB));
        assertFalse(bare.moves.holding(), "no grip actuators");
        // Adding GRIP is not enough while the right arm's lazer is selected.
        bare.setUpgrades(new MechUpgrades(0, MechUpgrades.GRIP).withArm(MechUpgrades.RIGHT, MechUpgrades.ARM_LAZER));
        Play.asClient(p, () -> MechNet.sendWeapon(CopperMechEntity.RIGHT_ARM));
        Play.asClient(p, () -> MechNet.sendGrip(MechNet.Grip.GRAB));
        assertFalse(bare.moves.holding(), "a weapon is out");

        ServerPlayer q = Play.player();
        CopperMechEntity m = gripper(q);
        Play.asClient(q, () -> MechNet.sendGrip(MechNet.Grip.GRAB));
        assertTrue(Play.said(q).endsWith("Nothing in reach to grab"));
        // A default iron golem, not the 100-health one from golem(), is placed three ahead and
        // refused as too big.
        IronGolem golem = new IronGolem(EntityType.f_20460_, Play.level());
        golem.m_6034_(m.m_20185_(), 64, m.m_20189_() + 3);
        Play.level().m_7967_(golem);
        Play.asClient(q, () -> MechNet.sendGrip(MechNet.Grip.GRAB));
        assertTrue(Play.said(q).endsWith("Too big to get a grip on"));
        assertFalse(m.moves.holding());
    }

    @Test
    void metroManPriesTheFistOpenAsFastAsHisStrengthAllows() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = gripper(p);
        ServerPlayer mm = Play.player();
        mm.m_6021_(m.m_20185_(), 64, m.m_20189_() + 3);
        mm.m_20049_("mm");
        Play.command(mm, "superpower add metromanlives:the_savoir_of_metrosity");
        Play.command(mm, "ability unlock @s metromanlives:the_savoir_of_metrosity Strength V");
        Play.asClient(p, () -> MechNet.sendGrip(MechNet.Grip.GRAB));
        assertSame(mm, m.moves.held());
        // At 5 points a tick, 27 ticks give 135 of the 140, so he is still held. The 28th tick
        // reaches 140 and frees him.
        Play.tick(27); // 1 + 4 of the 140 escape points a tick at Strength V
        assertSame(mm, m.moves.held());
        Play.tick(1);
        assertFalse(m.moves.holding());
        assertTrue(Play.said(mm).endsWith("You pry the copper fingers open!"), Play.said(mm));
        assertTrue(Play.said(p).endsWith(mm.m_36316_().getName() + " broke free!"), Play.said(p));
    }

    // ---- ground slam ----

    @Test
    void punchingDownFromTheAirSlamsTheGround() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, new MechUpgrades(0, MechUpgrades.SLAM));
        Villager near = villager(m, 2, 0), far = villager(m, 0, 7);
        m.m_6478_(MoverType.PLAYER, new Vec3(0, 4, 0)); // the pilot's client has it airborne
        assertFalse(m.m_20096_());
        // Pitch 60 looks steeply down. With the SLAM module this punch starts a slam and takes
        // SLAM_COST instead of a punch's 25.
        p.m_146926_(60f);
        Play.asClient(p, ImpactNet::sendMechPunch);
        assertTrue(m.moves.slamming());
        assertEquals(6000 - MechMoves.SLAM_COST, m.getCharge());
        Play.tick(2);
        m.m_6478_(MoverType.PLAYER, new Vec3(0, -6, 0)); // the dive lands
        // On the tick after the mech comes down, the slam ends and hits: near, 2 blocks east,
        // loses more than 10 and is thrown upward, while far, 7 south, is out of reach.
        Play.tick(1);
        assertFalse(m.moves.slamming());
        assertTrue(near.m_21223_() < near.m_21233_() - 10, "a heavy blow close in: " + near.m_21223_());
        assertTrue(near.m_20184_().f_82480_ > 0.3, "thrown up");
        assertEquals(far.m_21233_(), far.m_21223_(), "out of the radius");
    }

    @Test
    void theSlamNeedsItsModuleTheAirADownwardLookAndPower() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE);
        m.m_6478_(MoverType.PLAYER, new Vec3(0, 4, 0));
        p.m_146926_(60f);
        // Without the module the same downward punch from the air is an ordinary one costing 25.
        Play.asClient(p, ImpactNet::sendMechPunch);
        assertFalse(m.moves.slamming(), "no slam servos: a plain punch");
        assertEquals(6000 - 25, m.getCharge());

        m.setUpgrades(new MechUpgrades(0, MechUpgrades.SLAM));
        Play.tick(CopperMechEntity.PUNCH_COOLDOWN);
        // Pitch 10 is too level for a slam, even with the module.
        p.m_146926_(10f);
        Play.asClient(p, ImpactNet::sendMechPunch);
        assertFalse(m.moves.slamming(), "looking ahead");
        Play.tick(CopperMechEntity.PUNCH_COOLDOWN);
        p.m_146926_(60f);
        // 200 is below the 300 a slam needs, so the slam is refused with a message and no charge
        // is taken.
        m.setCharge(200);
        Play.asClient(p, ImpactNet::sendMechPunch);
        assertFalse(m.moves.slamming());
        assertTrue(Play.said(p).endsWith("Power too low to slam (300 needed)"));
        assertEquals(200, m.getCharge(), "the punch is used up, not thrown");
    }

    // ---- long falls ----

    @Test
    void aLongFallLandsLikeAMeteorWithoutHurtingTheHull() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = ModMech.MECH.get().m_20615_(Play.level());
        m.m_7678_(p.m_20185_(), 124, p.m_20189_(), 0f, 0f);
        Play.level().m_7967_(m);
        Villager v = new Villager(EntityType.f_20492_, Play.level());
        v.m_6034_(p.m_20185_() + 3, 64, p.m_20189_());
        Play.level().m_7967_(v);
        // The mech starts at 124, a 60-block drop onto the floor at 64, and has up to 100 ticks to
        // land. The villager 3 east is hurt and the hull keeps 500.
        for (int i = 0; i < 100 && !m.m_20096_(); i++) Play.tick(1);
        assertTrue(m.m_20096_());
        assertTrue(v.m_21223_() < v.m_21233_(), "the impact hurts what stands near");
        assertEquals(500f, m.m_21223_(), "no fall damage under 500 blocks");

        ServerPlayer q = Play.player();
        CopperMechEntity low = ModMech.MECH.get().m_20615_(Play.level());
        // 84 gives a 20-block drop, and neither the villager nor the hull loses health. The 60 and
        // 20 drops lie on either side of the fifty blocks that
        // aMechFallingFiftyBlocksSlamsTheGroundAndAShorterFallDoesNot names.
        low.m_7678_(q.m_20185_(), 84, q.m_20189_(), 0f, 0f);
        Play.level().m_7967_(low);
        Villager w = new Villager(EntityType.f_20492_, Play.level());
        w.m_6034_(q.m_20185_() + 3, 64, q.m_20189_());
        Play.level().m_7967_(w);
        for (int i = 0; i < 100 && !low.m_20096_(); i++) Play.tick(1);
        assertEquals(w.m_21233_(), w.m_21223_(), "a 20-block drop is just a thud");
        assertEquals(500f, low.m_21223_());
    }

    // ---- wreck ----

    @Test
    void aDestroyedMechLeavesScrapAndItsLoadedAmmo() {
        ServerPlayer p = Play.player();
        // 3 dust fill the duster tank to 300 within the 10 ticks.
        p.m_150109_().m_36054_(new ItemStack(ModDust.COPPER_DUST.get(), 3));
        CopperMechEntity m = piloted(p, MechUpgrades.BASE.withArm(MechUpgrades.RIGHT, MechUpgrades.ARM_DUSTER));
        Play.tick(10);
        assertEquals(300, m.getDust());
        p.m_8127_();
        m.m_6469_(m.m_269291_().m_269264_(), 10000f);
        assertFalse(m.m_6084_());
        int copper = 0, iron = 0, dust = 0;
        // Each dropped item's stack is read back from the CompoundTag it writes, under the Item
        // key, and tallied. Within 3 blocks the wreck must leave 3 copper, 4 iron and the 3 dust
        // that were in the tank.
        for (ItemEntity e : near(ItemEntity.class, m, 3)) {
            ItemStack s = ItemStack.m_41712_(e.m_20240_(new CompoundTag()).m_128469_("Item"));
            if (s.m_150930_(Items.f_151000_)) copper += s.m_41613_();
            if (s.m_150930_(Items.f_42416_)) iron += s.m_41613_();
            if (s.m_150930_(ModDust.COPPER_DUST.get())) dust += s.m_41613_();
        }
        assertEquals(3, copper);
        assertEquals(4, iron);
        assertEquals(3, dust);
    }

    @Test
    void theLazerLightsNoFireWhenMechsMayNotBreakBlocks() {
        ServerPlayer p = Play.player();
        CopperMechEntity m = piloted(p, MechUpgrades.BASE.withArm(MechUpgrades.RIGHT, MechUpgrades.ARM_LAZER));
        // Aims at the top face of the floor block five ahead and fires for 12 ticks with
        // MECH_BREAKS_BLOCKS off. The block above the floor must still be air afterward.
        BlockPos floor = m.m_20183_().m_7918_(0, -1, 5);
        Vec3 d = Vec3.m_82512_(floor).m_82520_(0, 0.5, 0).m_82546_(p.m_146892_());
        p.m_146926_((float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
        draw(p, CopperMechEntity.RIGHT_ARM);
        Play.level().m_46469_().m_46170_(WorldSafety.MECH_BREAKS_BLOCKS).m_46246_(false, null);
        try {
            fire(p, 12);
        } finally {
            Play.level().m_46469_().m_46170_(WorldSafety.MECH_BREAKS_BLOCKS).m_46246_(true, null);
        }
        assertTrue(Play.level().m_8055_(floor.m_7494_()).m_60795_(), "no fire on the floor");
    }
}
