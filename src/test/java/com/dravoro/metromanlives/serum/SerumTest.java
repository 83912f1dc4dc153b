/*
 * Drives the Titan Serum through item use, server ticks, a posted item-use-finish event for cures,
 * a simulated key press, and the client-side net maps. Dose state lives in the player's persistent
 * data: TitanSerum.TICKS holds the time left, and TitanSerum.Data holds uses, dependence (dep),
 * clean time, overdose and the hide flag. Tests often shorten a dose by writing TICKS directly,
 * then tick past zero to reach the wear-off path. At 20 ticks a second, a full dose of 6000 ticks
 * reads as 5m 0s, and the overdose plays out within about 161 ticks.
 */
package com.dravoro.metromanlives.serum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.megamind.ModMegamind;
import com.dravoro.metromanlives.metro.MmPower;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.threetag.palladium.power.ability.AbilityUtil;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class SerumTest {
    /**
     * This is the id of the speed modifier the serum treats as Metro Man's own; the counter test
     * expects half of its amount to be cancelled, while modifiers under any other id are left
     * alone.
     */
    private static final UUID MM_SPEED = UUID.fromString("498be4fb-af04-42f2-8948-e6ccdc0d99e1");

    private static ItemStack serum(int count) {
        return new ItemStack(ModMegamind.TITAN_SERUM.get(), count);
    }

    /** Injects the player with one dose from the hand, as a right-click in the air. */
    private static void inject(ServerPlayer p) {
        Play.use(p, serum(1));
    }

    private static int ticksLeft(ServerPlayer p) {
        // A refused dose must leave this at 0.
        return p.getPersistentData().m_128451_(TitanSerum.TICKS);
    }

    /** The end of drinking a potion: the host's item-use-finish event. */
    private static void drink(ServerPlayer p, boolean cure) {
        ItemStack potion = new ItemStack(Items.f_42589_);
        // The "mm_cure" boolean tag is what turns an ordinary potion into the elixir; without it
        // the cure handler leaves the overdose running, as
        // theElixirEndsAnOverdoseOrElseEasesDependence asserts.
        if (cure) potion.m_41784_().m_128379_("mm_cure", true);
        // Posts the finish event straight onto the Forge bus with zero use time left and an empty
        // result stack, so the cure runs without the player actually drinking.
        MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(p, potion, 0, ItemStack.f_41583_));
    }

    private static Villager villager(ServerPlayer p) {
        Villager v = new Villager(EntityType.f_20492_, Play.level());
        v.m_6034_(p.m_20185_() + 1, 64, p.m_20189_());
        Play.level().m_7967_(v);
        return v;
    }

    // ---- doses ----

    @Test
    void aDoseLendsTheTitanPowerForFiveMinutes() {
        ServerPlayer p = Play.player();
        ItemStack stack = serum(2);
        // Using one dose from a stack of 2 consumes exactly one and puts the item on cooldown.
        Play.use(p, stack);
        assertEquals(1, stack.m_41613_());
        // The "mm_titan" string on the player marks an active dose, and wear-off removes it.
        assertTrue(p.m_19880_().contains("mm_titan"));
        assertEquals(6000, ticksLeft(p));
        assertTrue(Play.said(p).contains("You feel... SUPER. (5m 0s)"), Play.said(p));
        assertTrue(Play.said(p).contains("The power rushes in."), Play.said(p));
        TitanSerum.Data d = TitanSerum.Data.of(p);
        assertEquals(1, d.uses);
        assertEquals(1, d.dep);
        assertTrue(p.m_36335_().m_41519_(ModMegamind.TITAN_SERUM.get()));
        assertTrue(AbilityUtil.hasPower(p, new ResourceLocation(TitanSerum.POWER)), "Metro Man's power lent");
        assertFalse(MmPower.unlocked(p, "Strength VI"));
        // each prior dose takes 3 s off the next
        Play.tick(21);
        // Right after the use Strength VI was still locked; 21 ticks later the lent power's
        // abilities are all on.
        assertTrue(MmPower.unlocked(p, "Strength VI"), "all its abilities unlocked a few ticks later");
        inject(p);
        // For the second dose, 6000 minus the 21 ticks already run, plus 6000 minus 60 for one
        // prior dose (3 s at 20 ticks a second), gives 11919.
        assertEquals(6000 - 21 + 5940, ticksLeft(p));
        assertTrue(Play.said(p).contains("Stacking doses... your heart can't take much more of this."), Play.said(p));
    }

    @Test
    void poweredPlayersRefuseTheSerum() {
        // There are three refusals, each keyed by a marker string: "mm", "mega" and "eng". None of
        // them may spend the dose, set TICKS or count a use.
        ServerPlayer mm = Play.player();
        mm.m_20049_("mm");
        ItemStack stack = serum(1);
        Play.use(mm, stack);
        assertTrue(Play.said(mm).contains("You already have the real thing."), Play.said(mm));
        assertFalse(mm.m_19880_().contains("mm_titan"));
        assertEquals(0, ticksLeft(mm));
        assertEquals(1, stack.m_41613_());

        ServerPlayer mega = Play.player();
        mega.m_20049_("mega");
        Play.use(mega, serum(1));
        assertTrue(Play.said(mega).contains("My brain is far too large for this."), Play.said(mega));
        assertEquals(0, TitanSerum.Data.of(mega).uses);

        ServerPlayer eng = Play.player();
        eng.m_20049_("eng");
        Play.use(eng, serum(1));
        assertTrue(Play.said(eng).contains("Your nanites eat the serum before it lands."), Play.said(eng));
    }

    // ---- Metro Man on the serum ----

    @Test
    void theSerumHalvesMetroMansModifiersAndTheBlowsDealt() {
        ServerPlayer p = Play.player();
        AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
        // Metro Man's modifier is 0.2 under MM_SPEED and a foreign one is 0.4 under a random id;
        // the serum must add a counter of -0.1, half of 0.2, and ignore the 0.4.
        speed.m_22118_(new AttributeModifier(MM_SPEED, "Metro Man speed", 0.2, AttributeModifier.Operation.ADDITION));
        UUID other = UUID.randomUUID();
        speed.m_22118_(new AttributeModifier(other, "someone else's", 0.4, AttributeModifier.Operation.ADDITION));
        inject(p);
        // Twenty ticks give the serum time to place its counter modifiers.
        Play.tick(20);
        double counter = counters(speed, other);
        assertEquals(-0.1, counter, 1e-9, "half of Metro Man's own modifier, none of the other");

        // a power's direct hit is halved; the punch is left to the counters, and the mod's own damage is full
        Villager v = villager(p);
        // A player attack of 4 on a villager with 20 health is halved to 2, which leaves 18.
        v.m_6469_(p.m_269291_().m_269333_(p), 4f);
        assertEquals(18f, v.m_21223_());
        Villager punched = villager(p);
        // A real punch is not halved at the hit; the villager loses exactly the player's current
        // attack-damage value.
        p.m_5706_(punched);
        assertEquals(20f - (float) p.m_21133_(Attributes.f_22281_), punched.m_21223_(), 1e-4);
        Villager w = villager(p);
        // Damage of the mod's own meteor_impact type, looked up in the damage-type registry, keeps
        // its full 4 and leaves 16.
        w.m_6469_(new DamageSource(Play.level().m_9598_().m_175515_(Registries.f_268580_).m_246971_(
                ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("metromanlives", "meteor_impact"))), p), 4f);
        assertEquals(16f, w.m_21223_());
        // A second player without the serum hits for the full 4, as a control.
        ServerPlayer plain = Play.player();
        Villager x = villager(plain);
        x.m_6469_(plain.m_269291_().m_269333_(plain), 4f);
        assertEquals(16f, x.m_21223_(), "no serum, no halving");

        // when it wears off the counter goes too
        p.getPersistentData().m_128405_(TitanSerum.TICKS, 1);
        Play.tick(21);
        assertEquals(0.0, counters(speed, other));
    }

    /** The sum of the modifiers that neither Metro Man nor the other source put there: the serum's counters. */
    private static double counters(AttributeInstance attr, UUID other) {
        // Both known ids are filtered out, so the sum is 0.0 exactly whenever the serum has no
        // counter in place.
        return attr.m_22122_().stream().filter(m -> !m.m_22209_().equals(MM_SPEED) && !m.m_22209_().equals(other))
                .mapToDouble(AttributeModifier::m_22218_).sum();
    }

    // ---- withdrawal and overdose ----

    @Test
    void wearingOffLeavesWithdrawal() {
        ServerPlayer p = Play.player();
        inject(p);
        // A TICKS value of 2 ends the dose after two ticks; withdrawal weakness shows 20 ticks
        // later, dep stays at 1, and clean time starts counting.
        p.getPersistentData().m_128405_(TitanSerum.TICKS, 2);
        Play.tick(2);
        assertFalse(p.m_19880_().contains("mm_titan"));
        assertTrue(Play.said(p).contains("The Titan serum wears off."), Play.said(p));
        Play.tick(20);
        assertTrue(p.m_21023_(MobEffects.f_19613_), "withdrawal weakens");
        assertEquals(1, TitanSerum.Data.of(p).dep);
        assertTrue(TitanSerum.Data.of(p).clean > 0, "clean time counts");
    }

    @Test
    void stackingPastThreeDosesIsAFatalOverdose() {
        ServerPlayer p = Play.player();
        ServerPlayer friend = Play.player();
        // A friend 3 blocks away must be told about the overdose.
        friend.m_6021_(p.m_20185_() + 3, 64, p.m_20189_());
        inject(p);
        Play.tick(21);
        inject(p);
        Play.tick(21);
        int left = ticksLeft(p);
        // A third dose while two are stacked fires the overdose instead of adding time, and dep
        // rises by 2 more, to 2 + 2.
        inject(p);
        assertTrue(Play.said(p).contains("Your heart seizes!"), Play.said(p));
        assertTrue(Play.said(friend).contains("is overdosing on Titan Serum!"), Play.said(friend));
        assertEquals(left, ticksLeft(p), "an overdose adds no time");
        assertEquals(2 + 2, TitanSerum.Data.of(p).dep, "two doses and two for the overdose");
        // On the overdose timeline the player is alive with darkness after 100 ticks and dead by
        // 161; after death the overdose counter reads 0.
        Play.tick(100);
        assertTrue(p.m_6084_());
        assertTrue(p.m_21023_(MobEffects.f_216964_), "darkness after three seconds");
        Play.tick(61);
        assertFalse(p.m_6084_(), "dead of an overdose");
        assertEquals(0, TitanSerum.Data.of(p).overdose);
    }

    // ---- cures ----

    @Test
    void theElixirEndsAnOverdoseOrElseEasesDependence() {
        ServerPlayer p = Play.player();
        // Three doses 21 ticks apart reach the overdose state, as in the previous test.
        for (int i = 0; i < 3; i++) {
            inject(p);
            Play.tick(21);
        }
        assertTrue(TitanSerum.Data.of(p).overdose > 0);
        drink(p, false);
        assertTrue(TitanSerum.Data.of(p).overdose > 0, "a plain potion does nothing");
        // While an overdose runs, the elixir clears only the overdose: dep stays at 4, and 170
        // ticks later (past the 161 that killed in the overdose test) the player is still alive.
        drink(p, true);
        assertTrue(Play.said(p).contains("The elixir steadies your heart."), Play.said(p));
        assertEquals(0, TitanSerum.Data.of(p).overdose);
        assertEquals(4, TitanSerum.Data.of(p).dep, "the overdose cure leaves dependence");
        Play.tick(170);
        assertTrue(p.m_6084_());

        // With no overdose running, each elixir takes 2 off dep, first from 4 to 2, then from 2 to
        // 0 with the "clean" message.
        drink(p, true);
        assertEquals(2, TitanSerum.Data.of(p).dep);
        assertTrue(Play.said(p).contains("The elixir eases the shakes."), Play.said(p));
        drink(p, true);
        assertEquals(0, TitanSerum.Data.of(p).dep);
        assertTrue(Play.said(p).contains("You're clean."), Play.said(p));
    }

    @Test
    void metroMansOwnPowerCuresTheCravingForGood() {
        ServerPlayer p = Play.player();
        inject(p);
        // The dose ends at once and "mm" is added; the cure needs about two seconds of real power,
        // so uses is still 1 after 39 ticks, and uses and dep are both 0 after 41.
        p.getPersistentData().m_128405_(TitanSerum.TICKS, 1);
        Play.tick(2);
        p.m_20049_("mm");
        Play.tick(39);
        assertEquals(1, TitanSerum.Data.of(p).uses, "two seconds of real power first");
        Play.tick(2);
        assertTrue(Play.said(p).contains("Metro Man's real power floods through you."), Play.said(p));
        TitanSerum.Data d = TitanSerum.Data.of(p);
        assertEquals(0, d.uses);
        assertEquals(0, d.dep);
    }

    @Test
    void theCureGivesBackTheWitheredBody() {
        ServerPlayer p = Play.player();
        inject(p);
        p.getPersistentData().m_128405_(TitanSerum.TICKS, 1);
        // After the dose ends, 42 ticks let the withered width drop below 1; curing through "mm"
        // over the next 42 ticks brings the Pehkui target width back to exactly 1.0.
        Play.tick(42);
        ResourceLocation width = new ResourceLocation("pehkui", "width");
        assertTrue(virtuoel.pehkui.api.ScaleData.of(p, width).getTargetScale() < 1.0f, "withered off the serum");
        p.m_20049_("mm");
        Play.tick(42);
        assertEquals(0, TitanSerum.Data.of(p).dep);
        assertEquals(1.0f, virtuoel.pehkui.api.ScaleData.of(p, width).getTargetScale(), "full size again");
    }

    // ---- the withered look ----

    @Test
    void keyUTogglesTheWitheredLookOnceTheSerumHasBeenTaken() throws Exception {
        ServerPlayer p = Play.player();
        Minecraft mc = Minecraft.m_91087_();
        try (AutoCloseable client = Play.clientOf(p)) {
            // Before any dose the key only explains itself; after one, each press flips the hide
            // flag, first to hidden and then back to shown.
            pressU(mc);
            assertTrue(Play.said(p).contains("You've never taken Titan Serum."), Play.said(p));
            inject(p);
            pressU(mc);
            assertTrue(Play.said(p).contains("Withered look hidden"), Play.said(p));
            assertTrue(TitanSerum.Data.of(p).hide);
            pressU(mc);
            assertTrue(Play.said(p).contains("Withered look shown"), Play.said(p));
            assertFalse(TitanSerum.Data.of(p).hide);
        }
    }

    private static void pressU(Minecraft mc) {
        // In GLFW, action 1 is a press and 0 is a release, so both are sent as one tap; one tick
        // then runs before the checks.
        mc.f_91068_.m_90893_(0, GLFW.GLFW_KEY_U, 0, 1, 0);
        mc.f_91068_.m_90893_(0, GLFW.GLFW_KEY_U, 0, 0, 0);
        Play.tick(1);
    }

    // ---- on the client ----

    @Test
    void theLookAndTheOverdoseReachTheClient() {
        ServerPlayer p = Play.player();
        inject(p);
        // Injecting fills the client maps keyed by the player's UUID: the look is active with dep
        // 1, and the animation array starts with the swell.
        SerumNet.Look look = SerumNet.LOOKS.get(p.m_20148_());
        assertNotNull(look);
        assertTrue(look.active());
        assertEquals(1, look.dep());
        assertNotNull(SerumNet.ANIMS.get(p.m_20148_()), "the swell plays");
        assertEquals(SerumNet.ANIM_SWELL, SerumNet.ANIMS.get(p.m_20148_())[0]);

        // Wall-clock time is taken before the overdose so the client deadline can be checked in
        // milliseconds, at 160 ticks of 50 ms each.
        long before = System.currentTimeMillis();
        Play.asClient(p, () -> {
            Play.tick(21);
            inject(p);
            Play.tick(21);
            inject(p);
            assertTrue(SerumNet.overdoseEnd >= before + 160 * 50L, "the overdose window is open");
            drink(p, true);
            // The elixir resets the client's overdose deadline to 0.
            assertEquals(0, SerumNet.overdoseEnd);
        });
    }
}
