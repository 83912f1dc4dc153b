/*
 * Exercises the Titan boss from start to end: a serum ritual on a villager under a storm raises
 * him, he shrugs off damage through an intro, enrages at half health, is stopped by nets, dust or
 * copper darts, and on defeat drops his core, rewards those who hurt him and leaves Hal behind.
 * Helpers spawn villagers and Titans around a fresh Play player, list entities near that player
 * and turn the level's storm on or off. Most tests discard their Titans and end the storm in
 * finally blocks, because the level is shared and a leftover boss or storm would change later
 * tests. Health figures assume a Titan at 600, the value the intro test checks.
 */
package com.dravoro.metromanlives.titan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.chronicle.Reputation;
import com.dravoro.metromanlives.darts.CopperDartEntity;
import com.dravoro.metromanlives.dust.DustCloud;
import com.dravoro.metromanlives.megamind.ModMegamind;
import com.dravoro.metromanlives.trap.NetType;
import com.dravoro.metromanlives.trap.Traps;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class TitanTest {
    private static Villager villager(ServerPlayer p, double dx, double dz) {
        // Villagers spawn at y 64, offset from the player by dx and dz.
        Villager v = new Villager(EntityType.f_20492_, Play.level());
        v.m_6034_(p.m_20185_() + dx, 64, p.m_20189_() + dz);
        Play.level().m_7967_(v);
        return v;
    }

    private static <T extends Entity> List<T> near(Class<T> type, ServerPlayer p, double r) {
        // Matches every entity of the given type within r of the player's bounding box.
        return Play.level().m_6443_(type, p.m_20191_().m_82400_(r), e -> true);
    }

    /** A Titan standing near the player as one is after a world reload: hovering, past the intro. */
    private static TitanEntity hoveringTitan(ServerPlayer p, double dx) {
        ServerLevel level = Play.level();
        TitanEntity t = ModTitan.TITAN.get().m_20615_(level);
        t.m_6034_(p.m_20185_() + dx, 64, p.m_20189_());
        // Writing the new Titan to a tag and loading it back leaves him in HOVER instead of
        // starting his intro, as the assert below checks.
        t.m_20258_(t.m_20240_(new CompoundTag()));
        level.m_7967_(t);
        assertEquals(TitanEntity.HOVER, t.state());
        return t;
    }

    private static void storm(boolean on) {
        // storm(false) runs in finally blocks so this weather does not carry over into later
        // tests.
        Play.level().m_8606_(on ? 0 : 6000, on ? 6000 : 0, on, on);
    }

    private static ItemStack stackOf(ItemEntity item) {
        // Reads the dropped stack back out of the Item entry of the item entity's saved tag.
        return ItemStack.m_41712_(item.m_20240_(new CompoundTag()).m_128469_("Item"));
    }

    // ---- raising the Titan ----

    @Test
    void serumOnAVillagerUnderAStormySkyRaisesTheTitan() {
        ServerPlayer p = Play.player();
        Villager v = villager(p, 0, 2);
        ItemStack serum = new ItemStack(ModMegamind.TITAN_SERUM.get(), 3);
        p.m_21008_(InteractionHand.MAIN_HAND, serum);
        p.m_36157_(v, InteractionHand.MAIN_HAND);
        // Outside a storm the serum fails with a hint, and none of the three is used.
        assertTrue(Play.said(p).contains("The serum fizzles. It needs the charge of a thunderstorm..."), Play.said(p));
        assertEquals(3, serum.m_41613_());
        // titans starts empty so the finally block can run even when an assert fails before any
        // Titan is found.
        List<TitanEntity> titans = List.of();
        try {
            storm(true);
            Villager roofed = villager(p, 3, 2);
            // A block four above the second villager takes away its open sky, so the ritual is
            // refused and the count stays at 3.
            Play.level().m_7731_(roofed.m_20183_().m_6630_(4), Blocks.f_50069_.m_49966_(), 3);
            p.m_36157_(roofed, InteractionHand.MAIN_HAND);
            assertTrue(Play.said(p).contains("The villager needs open sky above it"), Play.said(p));
            assertEquals(3, serum.m_41613_());

            p.m_36157_(v, InteractionHand.MAIN_HAND);
            assertTrue(Play.said(p).contains("What have you done..."), Play.said(p));
            // Only the successful use takes a serum, 3 to 2, and it grants the villain chronicle
            // entry.
            assertEquals(2, serum.m_41613_());
            assertTrue(Chronicle.has(p, "villain/creating_a_monster"));
            p.m_36157_(v, InteractionHand.MAIN_HAND);
            assertEquals(2, serum.m_41613_(), "one ritual per villager");
            // The ritual lasts 70 ticks: after 69 the villager is still present and above y 65,
            // and on the 70th it is gone and one Titan in INTRO_RISE stands within 12 blocks.
            Play.tick(69);
            assertFalse(v.m_213877_());
            assertTrue(v.m_20186_() > 65, "the villager rises into the storm");
            Play.tick(1);
            assertTrue(v.m_213877_());
            titans = near(TitanEntity.class, p, 12);
            assertEquals(1, titans.size());
            assertEquals(TitanEntity.INTRO_RISE, titans.get(0).state());
        } finally {
            storm(false);
            titans.forEach(Entity::m_146870_);
        }
    }

    @Test
    void aVillagerUnloadedMidRitualComesBackFree() {
        ServerPlayer p = Play.player();
        Villager v = villager(p, 0, 2);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModMegamind.TITAN_SERUM.get()));
        try {
            storm(true);
            p.m_36157_(v, InteractionHand.MAIN_HAND);
            Play.tick(10);
            // its chunk unloads: the villager is saved, then removed
            CompoundTag saved = v.m_20240_(new CompoundTag());
            v.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            Play.tick(1);
            Villager back = new Villager(EntityType.f_20492_, Play.level());
            // Loading the saved tag into a new villager brings it back as a chunk load would; none
            // of the three flags the ritual set may survive.
            back.m_20258_(saved);
            Play.level().m_7967_(back);
            assertFalse(back.m_21525_() || back.m_20147_() || back.m_20068_(), "no ritual flags left");
            back.m_146870_();
        } finally {
            storm(false);
        }
    }

    // ---- intro and rage ----

    @Test
    void theTitanIsUntouchableThroughHisIntroThenEnragesAtHalfHealth() {
        ServerPlayer p = Play.player();
        ServerLevel level = Play.level();
        TitanEntity t = ModTitan.TITAN.get().m_20615_(level);
        t.m_6034_(p.m_20185_() + 4, 64, p.m_20189_());
        // beginIntro is called before the Titan is added, unlike in hoveringTitan, so he starts in
        // his intro.
        t.beginIntro();
        level.m_7967_(t);
        try {
            Play.tick(5);
            // Five ticks in, hurt returns false, so damage during the intro is refused outright.
            assertFalse(t.m_6469_(p.m_269291_().m_269333_(p), 50f), "invulnerable during the intro");
            // The intro gets up to 300 ticks to reach HOVER.
            for (int i = 0; i < 300 && t.state() != TitanEntity.HOVER; i++) Play.tick(1);
            assertEquals(TitanEntity.HOVER, t.state());
            assertTrue(Play.said(p).contains("Hal's gone. From now on, call me... TIGHTEN!"), Play.said(p));

            assertTrue(t.m_6469_(p.m_269291_().m_269333_(p), 1000f));
            // 1000 damage is capped at 60, taking him from 600 to 540, and he stays in phase 1.
            assertEquals(600f - 60f, t.m_21223_(), "one hit takes at most 60");
            assertEquals(1, t.phase());
            // 300 is half of 600; one tick later he is in phase 2 and roaring.
            t.m_21153_(300f);
            Play.tick(1);
            assertEquals(2, t.phase());
            assertEquals(TitanEntity.ROAR, t.state());
            assertTrue(Play.said(p).contains("You made me a hero? Being the villain pays better!"), Play.said(p));
        } finally {
            t.m_146870_();
        }
    }

    // ---- knock-outs ----

    @Test
    void netsDustAndCopperDartsEachStopTheTitan() {
        ServerPlayer p = Play.player();
        ServerLevel level = Play.level();
        TitanEntity netted = hoveringTitan(p, 4);
        TitanEntity dusted = hoveringTitan(p, -4);
        TitanEntity darted = hoveringTitan(p, 0);
        // The darted Titan is moved five blocks along z from the player; the dart starts two
        // blocks short of him, at y 65.5, and is aimed along z.
        darted.m_6034_(p.m_20185_(), 64, p.m_20189_() + 5);
        try {
            Traps.ensnare(netted, NetType.COPPER, null);
            // The dust burst is centred 1.5 blocks above the dusted Titan's position.
            DustCloud.burst(level, dusted.m_20182_().m_82520_(0, 1.5, 0), 30, 0.05);
            CopperDartEntity dart = new CopperDartEntity(level, p.m_20185_(), 65.5, p.m_20189_() + 3, 2);
            dart.m_6686_(0, 0, 1, 2.0f, 0f);
            level.m_7967_(dart);
            Play.tick(5);
            assertEquals(TitanEntity.NETTED, netted.state());
            assertEquals(TitanEntity.DUSTED, dusted.state());
            assertEquals(TitanEntity.KO, darted.state());
            assertTrue(Play.said(p).contains("Get this net off me!"), Play.said(p));

            // After eleven more ticks, 10 damage costs the knocked-out Titan 15, one and a half
            // times, and the netted one 12.5, one and a quarter times, within 0.001.
            Play.tick(11);
            float before = darted.m_21223_();
            darted.m_6469_(p.m_269291_().m_269333_(p), 10f);
            assertEquals(before - 15f, darted.m_21223_(), 1e-3, "knocked out he takes half again");
            before = netted.m_21223_();
            netted.m_6469_(p.m_269291_().m_269333_(p), 10f);
            assertEquals(before - 12.5f, netted.m_21223_(), 1e-3);
        } finally {
            netted.m_146870_();
            dusted.m_146870_();
            darted.m_146870_();
        }
    }

    @Test
    void beatingAKnockedOutTitanPastHalfHealthDoesNotWakeHim() {
        ServerPlayer p = Play.player();
        ServerLevel level = Play.level();
        TitanEntity t = hoveringTitan(p, 0);
        t.m_6034_(p.m_20185_(), 64, p.m_20189_() + 5);
        try {
            CopperDartEntity dart = new CopperDartEntity(level, p.m_20185_(), 65.5, p.m_20189_() + 3, 2);
            dart.m_6686_(0, 0, 1, 2.0f, 0f);
            level.m_7967_(dart);
            Play.tick(5);
            assertEquals(TitanEntity.KO, t.state());
            // 305 is just over half of 600; the 10 damage hit, made 15 while he is knocked out,
            // takes him to 290 without waking him.
            t.m_21153_(305f);
            t.m_6469_(p.m_269291_().m_269333_(p), 10f);
            Play.tick(1);
            assertEquals(TitanEntity.KO, t.state(), "the knock-out runs its course");
            // Phase 2 must follow once the knock-out ends, within 300 ticks.
            for (int i = 0; i < 300 && t.phase() < 2; i++) Play.tick(1);
            assertEquals(2, t.phase(), "he enrages once he is back up");
        } finally {
            t.m_146870_();
        }
    }

    // ---- defeat ----

    @Test
    void defeatingTheTitanDropsHisCoreRewardsHisAttackersAndLeavesHal() {
        ServerPlayer p = Play.player();
        p.m_20049_("mm");
        ServerPlayer bystander = Play.player();
        // The bystander stands two blocks from the player but never hurts the Titan.
        bystander.m_6021_(p.m_20185_() + 2, 64, p.m_20189_());
        TitanEntity t = hoveringTitan(p, 4);
        int rep = Reputation.get(p);
        // This hit by p makes p one of his attackers before his health is set to 1.
        t.m_6469_(p.m_269291_().m_269333_(p), 30f);
        t.m_21153_(1f);
        Play.tick(1);
        // the last phase's roar makes him untouchable for a while
        for (int i = 0; i < 100 && t.state() != TitanEntity.HOVER; i++) Play.tick(1);
        t.m_6469_(p.m_269291_().m_269333_(p), 30f);
        assertTrue(Play.said(p).contains("No... my powers... this isn't FAIR!"), Play.said(p));
        // He is removed between 79 and 81 ticks after the blow, which matches four seconds at 20
        // ticks a second.
        Play.tick(79);
        assertFalse(t.m_213877_(), "the death takes four seconds");
        Play.tick(2);
        assertTrue(t.m_213877_());
        assertTrue(near(ItemEntity.class, p, 12).stream().anyMatch(i -> stackOf(i).m_150930_(ModTitan.TITAN_CORE.get())));
        assertTrue(Chronicle.has(p, "hero/tighten_up"));
        // The attacker gains 250 reputation, and the bystander gets no chronicle entry.
        assertEquals(rep + 250, Reputation.get(p));
        assertFalse(Chronicle.has(bystander, "hero/tighten_up"), "only those who hurt him");
        // Hal is the villager within 12 blocks whose name reads Hal.
        Villager hal = near(Villager.class, p, 12).stream()
                .filter(v -> v.m_8077_() && v.m_7770_().getString().equals("Hal")).findFirst().orElse(null);
        assertNotNull(hal, "Hal is left standing");
    }

    // ---- boulders ----

    @Test
    void aBoulderHitsItsMarkInFullAndSplashesAroundIt() {
        ServerPlayer p = Play.player();
        ServerLevel level = Play.level();
        TitanEntity t = hoveringTitan(p, -6);
        Villager mark = villager(p, 0, 4);
        Villager close = villager(p, 1.5, 4);
        try {
            // The boulder is owned by the Titan and built with 12f; it starts one block along z
            // from the player and moves 1.2 a tick along z toward the mark three blocks further
            // on.
            TitanBoulder b = new TitanBoulder(level, t, Blocks.f_50652_.m_49966_(), 12f);
            b.m_6034_(p.m_20185_(), 64.8, p.m_20189_() + 1);
            b.m_20256_(new Vec3(0, 0, 1.2));
            level.m_7967_(b);
            Play.tick(4);
            assertTrue(b.m_213877_());
            // The mark loses the full 12 of a villager's 20 health, which leaves 8.
            assertEquals(8f, mark.m_21223_(), 1e-3, "direct hit: full damage");
            // The close villager loses something but less than 12, and the Titan who threw the
            // boulder keeps all 600.
            assertTrue(close.m_21223_() < 20f && close.m_21223_() > 8f, "splash: less " + close.m_21223_());
            assertEquals(600f, t.m_21223_(), "never hurts a titan");
        } finally {
            t.m_146870_();
        }
    }
}
