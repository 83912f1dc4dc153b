/*
 * Exercises copper darts on a server run by Play: firing them as bow ammo, from a dispenser and
 * from the dart gun, whose ammo rules live in the stack's Ammo and AmmoTier tags, and what hits do
 * to ordinary players compared with players tagged mm. The helpers build a loaded gun, put a
 * second player in the line of fire and write scoreboard objectives. Each test makes its own
 * players and then checks the scores mmp, mmf, mmi and mml_carry, effects, tags and inventories
 * after a counted number of ticks.
 */
package com.dravoro.metromanlives.darts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dravoro.metromanlives.Play;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import org.junit.jupiter.api.Test;

class DartsTest {
    private static ServerLevel level() {
        return Play.level();
    }

    /**
     * Collects every CopperDartEntity in the box around at, grown with m_82400_(r); tests use it
     * to see whether a dart was fired or is gone after a hit.
     */
    private static List<CopperDartEntity> darts(BlockPos at, double r) {
        return level().m_45976_(CopperDartEntity.class, new AABB(at).m_82400_(r));
    }

    /**
     * Looks the objective up by name and creates it only when that lookup returns null, so
     * repeated calls for one name share one objective before the player's value is written.
     */
    private static void setScore(ServerPlayer p, String name, int value) {
        Objective o = p.m_36329_().m_83477_(name);
        if (o == null) o = p.m_36329_().m_83436_(name, ObjectiveCriteria.f_83588_, Component.m_237113_(name),
                ObjectiveCriteria.RenderType.INTEGER);
        p.m_36329_().m_83471_(p.m_6302_(), o).m_83402_(value);
    }

    /**
     * Tier 0 pairs with the plain copper dart, 1 with the compressed and 2 with the super
     * compressed one, as the tests below show; ModDarts.DAMPENER is passed as a further tier
     * value.
     */
    private static ItemStack gun(int ammo, int tier) {
        ItemStack gun = new ItemStack(ModDarts.DART_GUN.get());
        gun.m_41784_().m_128405_("Ammo", ammo);
        gun.m_41784_().m_128405_("AmmoTier", tier);
        return gun;
    }

    /** A target player 4 blocks in front of the shooter, who faces it (+z). */
    private static ServerPlayer target(ServerPlayer shooter, boolean mm) {
        ServerPlayer t = Play.player(false);
        t.m_6021_(shooter.m_20185_(), 64, shooter.m_20189_() + 4);
        if (mm) t.m_20049_("mm");
        // These two zeroed values on the shooter are what the +z facing rests on; the target
        // stands at the shooter's z plus 4.
        shooter.m_146922_(0);
        shooter.m_146926_(0);
        return t;
    }

    /** A dart used as a bow's ammo fires as a dart of its tier, which picks up as that dart again. */
    @Test
    void dartAmmoFiresADartOfItsTier() {
        ServerPlayer p = Play.player();
        ItemStack ammo = new ItemStack(ModDarts.COMPRESSED_COPPER_DART.get());
        // The cast means this test throws ClassCastException if the dart item stops being an
        // ArrowItem; the arrow it builds must carry the dart's tier through to pickup.
        AbstractArrow arrow = ((ArrowItem) ammo.m_41720_()).m_6394_(level(), ammo, p);
        arrow.m_6686_(0, -1, 0.3, 1.0F, 0);
        level().m_7967_(arrow);
        Play.tick(5);
        // After the 5 ticks, m_6123_ with the player must remove the arrow and put the compressed
        // dart, not a plain arrow, into slot 0.
        arrow.m_6123_(p);
        assertTrue(arrow.m_213877_());
        assertEquals(ModDarts.COMPRESSED_COPPER_DART.get(), p.m_150109_().m_8020_(0).m_41720_());
    }

    /** A powered dispenser fires a dart of the loaded tier, one at a time, that can be picked up. */
    @Test
    void dispenserFiresADartOfItsTier() {
        ServerPlayer p = Play.player();
        BlockPos at = p.m_20183_().m_7918_(3, 0, 0);
        ItemStack ammo = new ItemStack(ModDarts.COMPRESSED_COPPER_DART.get(), 3);
        Play.poweredDispenser(at, ammo);
        // Four ticks allow exactly one shot: of the 3 darts one leaves, so 2 remain, counted on
        // the same ItemStack handed to Play.poweredDispenser.
        Play.tick(4);
        List<CopperDartEntity> fired = darts(at, 5);
        assertEquals(1, fired.size());
        assertEquals(1, fired.get(0).getTier());
        assertEquals(AbstractArrow.Pickup.ALLOWED, fired.get(0).f_36705_);
        assertEquals(2, ammo.m_41613_());
    }

    /** The gun fires one dart of the loaded tier per click, then waits 6 ticks. */
    @Test
    void gunFiresOneLoadedDartPerShotWithACooldown() {
        ServerPlayer p = Play.player();
        ItemStack gun = gun(3, 1);
        // First click with 3 loaded at tier 1: one tier 1 dart appears and Ammo drops to 2.
        Play.use(p, gun);
        List<CopperDartEntity> fired = darts(p.m_20183_(), 3);
        assertEquals(1, fired.size());
        assertEquals(1, fired.get(0).getTier());
        assertEquals(2, gun.m_41783_().m_128451_("Ammo"));
        // A click at once after a shot returns PASS and uses no ammo; only after 6 ticks does the
        // next click fire, taking Ammo from 2 to 1.
        assertEquals(InteractionResult.PASS, Play.use(p, gun));
        assertEquals(2, gun.m_41783_().m_128451_("Ammo"));
        Play.tick(6);
        Play.use(p, gun);
        assertEquals(1, gun.m_41783_().m_128451_("Ammo"));
    }

    /** An empty gun loads up to 6 darts of the best tier carried instead of firing, then waits 30 ticks. */
    @Test
    void emptyGunReloadsTheBestTierCarried() {
        ServerPlayer p = Play.player();
        p.m_150109_().m_6836_(1, new ItemStack(ModDarts.COPPER_DART.get(), 8));
        p.m_150109_().m_6836_(2, new ItemStack(ModDarts.SUPER_COMPRESSED_COPPER_DART.get(), 4));
        p.m_150109_().m_6836_(3, new ItemStack(ModDarts.SUPER_COMPRESSED_COPPER_DART.get(), 4));
        ItemStack gun = new ItemStack(ModDarts.DART_GUN.get());
        // Trace: the best tier carried is 2, so 4 come from slot 2, which empties, and 2 from slot
        // 3, which keeps 2; the 8 plain darts in slot 1 stay untouched, and no dart is fired.
        Play.use(p, gun);
        assertTrue(darts(p.m_20183_(), 3).isEmpty());
        assertEquals(6, gun.m_41783_().m_128451_("Ammo"));
        assertEquals(2, gun.m_41783_().m_128451_("AmmoTier"));
        assertTrue(p.m_150109_().m_8020_(2).m_41619_());
        assertEquals(2, p.m_150109_().m_8020_(3).m_41613_());
        assertEquals(8, p.m_150109_().m_8020_(1).m_41613_());
        assertEquals(InteractionResult.PASS, Play.use(p, gun));
        // Still PASS after 29 ticks, one short of the 30-tick reload wait.
        Play.tick(29);
        assertEquals(InteractionResult.PASS, Play.use(p, gun));
    }

    /** Rules: nothing to load clicks and fails; a top-up keeps the loaded tier; creative loads phantom darts. */
    @Test
    void reloadRefusalsTopUpsAndCreative() {
        ServerPlayer p = Play.player();
        ItemStack empty = new ItemStack(ModDarts.DART_GUN.get());
        // With an empty gun and no darts carried, the click fails and m_41783_ stays null, so a
        // refused reload writes nothing to the stack.
        assertEquals(InteractionResult.FAIL, Play.use(p, empty));
        assertNull(empty.m_41783_());

        ItemStack half = gun(2, 0);
        p.m_150109_().m_6836_(1, new ItemStack(ModDarts.SUPER_COMPRESSED_COPPER_DART.get(), 5));
        p.m_150109_().m_6836_(2, new ItemStack(ModDarts.COPPER_DART.get(), 3));
        p.m_20260_(true);
        // Top-up trace: the gun holds 2 at tier 0, so it takes only the 3 tier 0 darts from slot 2
        // to reach 5, while the 5 tier 2 darts in slot 1 are left alone even though they are the
        // better tier.
        Play.use(p, half);
        assertEquals(5, half.m_41783_().m_128451_("Ammo"));
        assertEquals(0, half.m_41783_().m_128451_("AmmoTier"));
        assertEquals(5, p.m_150109_().m_8020_(1).m_41613_());
        p.m_20260_(false);

        ServerPlayer creative = Play.player();
        creative.f_8941_.m_143473_(GameType.CREATIVE);
        ItemStack phantom = new ItemStack(ModDarts.DART_GUN.get());
        // The creative player carries no darts, yet the gun still loads a full 6.
        Play.use(creative, phantom);
        assertEquals(6, phantom.m_41783_().m_128451_("Ammo"));
    }

    /** A dart hits others for 2.5 and Slowness II; Metro Man for 1.0 without slowness, but poisoned. */
    @Test
    void dartHitsHurtOthersMoreAndPoisonMetroMan() {
        ServerPlayer p = Play.player();
        ServerPlayer other = target(p, false);
        Play.use(p, gun(6, 0));
        Play.tick(3);
        // After 3 ticks of flight the target has 17.5, the 20 seen as full health elsewhere less
        // the 2.5 hit.
        assertEquals(17.5F, other.m_21223_(), 0.001);
        assertTrue(other.m_21023_(MobEffects.f_19597_));
        // Amplifier 1 is the second level of the effect.
        assertEquals(1, other.m_21124_(MobEffects.f_19597_).m_19564_());

        ServerPlayer q = Play.player();
        ServerPlayer mm = target(q, true);
        Play.use(q, gun(6, 0));
        Play.tick(3);
        // 19.0 is 20 less the 1.0 hit, and mm targets get no f_19597_.
        assertEquals(19.0F, mm.m_21223_(), 0.001);
        assertFalse(mm.m_21023_(MobEffects.f_19597_));
        // One hit sets mmp to exactly 3000.
        assertEquals(3000, Play.score(mm, "mmp"));
        // No dart is left within 6 blocks of mm, so a dart that hits is not left lying in the
        // world.
        assertTrue(darts(mm.m_20183_(), 6).isEmpty());
    }

    /** A dampener dart does no damage; Metro Man is dampened, anyone else weakened and slowed for 30 s. */
    @Test
    void dampenerDartDampensInsteadOfHurting() {
        ServerPlayer p = Play.player();
        ServerPlayer other = target(p, false);
        Play.use(p, gun(6, ModDarts.DAMPENER));
        Play.tick(3);
        // Health stays at the full 20, and after 3 ticks more than 500 of the 600 ticks that 30 s
        // makes remain on f_19613_.
        assertEquals(20F, other.m_21223_());
        assertTrue(other.m_21124_(MobEffects.f_19613_).m_19557_() > 500);

        ServerPlayer q = Play.player();
        ServerPlayer mm = target(q, true);
        Play.use(q, gun(6, ModDarts.DAMPENER));
        Play.tick(3);
        assertEquals(20F, mm.m_21223_());
        // A dampener hit leaves mmp at 0, unlike the plain dart's 3000.
        assertEquals(0, Play.score(mm, "mmp"));
        assertTrue(Play.said(mm).contains("Dampened!"), Play.said(mm));
    }

    /** A super compressed dart knocks Metro Man out: blackout tag, swim pose, then a groggy wake. */
    @Test
    void superCompressedDartKnocksMetroManOut() {
        ServerPlayer p = Play.player();
        ServerPlayer mm = target(p, true);
        Play.use(p, gun(6, 2));
        Play.tick(3);
        // Three ticks after a tier 2 shot, Knockout.TAG_OUT is set and mmf is at least 60.
        assertTrue(mm.m_19880_().contains(Knockout.TAG_OUT));
        assertTrue(Play.score(mm, "mmf") >= 60);
        // About 30 ticks into the knockout the pose is SWIMMING; 260 ticks later TAG_OUT is gone
        // but f_19597_ stays on for the groggy wake.
        Play.tick(30);
        assertEquals(Pose.SWIMMING, mm.m_20089_());
        Play.tick(260);
        assertFalse(mm.m_19880_().contains(Knockout.TAG_OUT));
        assertTrue(mm.m_21023_(MobEffects.f_19597_));
    }

    /** Rules: one compressed dart does not knock out, a second within 200 ticks does; mmi blocks the dose. */
    @Test
    void knockOutPointsStackWithinTheWindowAndImmunityBlocksThem() {
        ServerPlayer p = Play.player();
        ServerPlayer mm = target(p, true);
        ItemStack gun = gun(6, 1);
        // Trace: the first compressed dart alone does not knock out; the 10-tick wait also clears
        // the gun's 6-tick cooldown, so the second shot lands about 13 ticks after the first, well
        // inside 200.
        Play.use(p, gun);
        Play.tick(10);
        assertFalse(mm.m_19880_().contains(Knockout.TAG_OUT));
        Play.use(p, gun);
        Play.tick(3);
        assertTrue(mm.m_19880_().contains(Knockout.TAG_OUT));

        ServerPlayer q = Play.player();
        ServerPlayer immune = target(q, true);
        // With mmi at 100, even a tier 2 dart neither knocks out nor adds to mmp.
        setScore(immune, "mmi", 100);
        Play.use(q, gun(6, 2));
        Play.tick(3);
        assertFalse(immune.m_19880_().contains(Knockout.TAG_OUT));
        assertEquals(0, Play.score(immune, "mmp"));
    }

    /** Metro Man's mml_carry score is the best copper_held tier rate carried; others get none. */
    @Test
    void carryScoreIsTheBestCopperTierCarried() {
        ServerPlayer mm = Play.player();
        mm.m_20049_("mm");
        mm.m_150109_().m_6836_(3, new ItemStack(ModDarts.COPPER_DART.get()));
        mm.m_150109_().m_6836_(5, new ItemStack(ModDarts.SUPER_COMPRESSED_COPPER_DART.get()));
        ServerPlayer other = Play.player();
        other.m_150109_().m_6836_(5, new ItemStack(ModDarts.SUPER_COMPRESSED_COPPER_DART.get()));
        Play.tick(5);
        // 125 while a super compressed dart is carried, 3 once only the plain copper dart is left,
        // 0 with neither; the untagged player scores 0 with the same dart, and each change gets 5
        // ticks to show.
        assertEquals(125, Play.score(mm, "mml_carry"));
        assertEquals(0, Play.score(other, "mml_carry"));
        mm.m_150109_().m_6836_(5, ItemStack.f_41583_);
        Play.tick(5);
        assertEquals(3, Play.score(mm, "mml_carry"));
        mm.m_150109_().m_6836_(3, ItemStack.f_41583_);
        Play.tick(5);
        assertEquals(0, Play.score(mm, "mml_carry"));
    }
}
