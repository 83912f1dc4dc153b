/*
 * Checks Dampener.hit through the Engineer's dart, fired with PowersTest.press, and by calling it
 * directly on several kinds of target. An eng-tagged player gets eng_dampened for Dampener.TICKS,
 * a player tagged mm gets the mm_dusted state, and a player tagged mega has the nanite kill switch
 * put on cooldown. A villager gets f_19613_ and f_19597_ instead. Only a hit on someone other than
 * the shooter earns engineer/lights_out.
 */
package com.dravoro.metromanlives.engineer;

import static com.dravoro.metromanlives.engineer.PowersTest.engineer;
import static com.dravoro.metromanlives.engineer.PowersTest.press;
import static com.dravoro.metromanlives.engineer.PowersTest.villager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.nano.ModNano;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** A dampener hit, as the Engineer's dart delivers it. */
class DampenerTest {

    @Test
    void theEngineersDartDampensAnotherEngineer() {
        ServerPlayer shooter = engineer();
        ServerPlayer target = Play.player(false);
        target.m_20049_("eng");
        target.m_6021_(shooter.m_20185_(), 64, shooter.m_20189_() + 4);
        press(shooter, "dart");
        // The target stands 4 blocks along z; 3 ticks let the dart reach it.
        Play.tick(3);
        assertTrue(target.m_19880_().contains("eng_dampened"));
        assertTrue(Play.said(target).contains("Dampened! Your nanites are offline for 30 seconds."), Play.said(target));
        // Health still equals the maximum, so the dart did no damage.
        assertEquals(target.m_21233_(), target.m_21223_(), "a dampener dart does no damage");
        assertTrue(Chronicle.has(shooter, "engineer/lights_out"));

        // Counting the 3 ticks already run, TICKS more takes the tag past its end.
        Play.tick(Dampener.TICKS);
        assertFalse(target.m_19880_().contains("eng_dampened"), "30 s later the nanites are back");
    }

    @Test
    void eachKindOfTargetIsDampenedItsOwnWay() {
        ServerPlayer shooter = engineer();

        ServerPlayer metro = Play.player(false);
        metro.m_20049_("mm");
        Dampener.hit(metro, shooter);
        assertTrue(metro.m_19880_().contains("mm_dusted"), "powers forgotten");
        assertTrue(Play.said(metro).contains("Dampened! Your powers are blocked for 30 seconds."), Play.said(metro));

        ServerPlayer mega = Play.player(false);
        mega.m_20049_("mega");
        mega.m_150109_().m_36054_(new ItemStack(ModNano.NANITE_KILL_SWITCH.get()));
        mega.m_150109_().m_36054_(new ItemStack(Items.f_42416_));
        Dampener.hit(mega, shooter);
        assertTrue(mega.m_36335_().m_41519_(ModNano.NANITE_KILL_SWITCH.get()), "gadgets shorted out");
        assertFalse(mega.m_36335_().m_41519_(Items.f_42416_), "vanilla items untouched");
        // Both cooldown checks cover mega's items, and no f_19613_ is set on that player.
        assertFalse(mega.m_21023_(MobEffects.f_19613_));

        Villager v = villager(shooter, 0, 6);
        Dampener.hit(v, shooter);
        assertEquals(1, v.m_21124_(MobEffects.f_19613_).m_19564_(), "weakness II");
        // Read with no tick run since the hit, so the duration is exactly TICKS.
        assertEquals(Dampener.TICKS, v.m_21124_(MobEffects.f_19597_).m_19557_());

        ServerPlayer self = engineer();
        Dampener.hit(self, self);
        assertTrue(self.m_19880_().contains("eng_dampened"));
        // The shooter is dampened by its own hit but earns no award.
        assertFalse(Chronicle.has(self, "engineer/lights_out"), "no award for hitting yourself");
    }
}
