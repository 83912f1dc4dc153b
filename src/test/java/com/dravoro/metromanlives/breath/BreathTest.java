package com.dravoro.metromanlives.breath;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;

class BreathTest {
    /** BRE-1..4 gate: without the Palladium ability Metro Man never inhales, blows, freezes or coughs. */
    @Test
    void superBreathStaysOffWithoutThePower() {
        ServerPlayer mm = Play.player();
        mm.m_20049_("mm");
        ServerPlayer dusted = Play.player();
        dusted.m_20049_("mm");
        dusted.m_20049_("mm_dusted");
        mm.m_20301_(3);
        Play.tick(40);
        assertFalse(Play.said(mm).contains("Out of breath"), Play.said(mm));
        assertFalse(Play.said(dusted).contains("cough"), Play.said(dusted));
    }

    /** BRE-5: the mode toggle refuses Metro Man below Super Breath II and ignores anyone untagged; the wheel is not taken without the power. */
    @Test
    void modeToggleNeedsSuperBreathTwo() {
        ServerPlayer mm = Play.player();
        mm.m_20049_("mm");
        SuperBreath.scroll(mm, (byte) 1);
        assertTrue(Play.said(mm).contains("Freeze Breath unlocks with Super Breath II"), Play.said(mm));
        assertFalse(mm.getPersistentData().m_128441_("MmBreathMode"));

        ServerPlayer other = Play.player();
        SuperBreath.scroll(other, (byte) 1);
        assertFalse(Play.said(other).contains("Breath"), Play.said(other));

        InputEvent.MouseScrollingEvent wheel = new InputEvent.MouseScrollingEvent(1, false, false, false, 0, 0);
        MinecraftForge.EVENT_BUS.post(wheel);
        assertFalse(wheel.isCanceled());
    }

    /** BRE-6: a mob reloaded with the saved ice flag gets its own NoAI setting back and loses the flag. */
    @Test
    void reloadedFrozenMobIsThawed() {
        ServerPlayer p = Play.player();
        IronGolem thawed = golem(p, true, false);
        IronGolem keeps = golem(p, true, true);
        assertFalse(thawed.m_21525_());
        assertFalse(thawed.getPersistentData().m_128441_("MmIceNoAi"));
        assertTrue(keeps.m_21525_());
        assertFalse(keeps.getPersistentData().m_128441_("MmIceNoAi"));

        IronGolem untouched = new IronGolem(EntityType.f_20460_, Play.level());
        untouched.m_21557_(true);
        untouched.m_6034_(p.m_20185_(), 64, p.m_20189_());
        Play.level().m_7967_(untouched);
        assertTrue(untouched.m_21525_());
    }

    /** A golem saved while frozen (NoAI forced on, its own setting kept under MmIceNoAi), then loaded into the level. */
    private static IronGolem golem(ServerPlayer near, boolean noAi, boolean own) {
        IronGolem g = new IronGolem(EntityType.f_20460_, Play.level());
        g.m_21557_(noAi);
        g.getPersistentData().m_128379_("MmIceNoAi", own);
        g.m_6034_(near.m_20185_() + 2, 64, near.m_20189_());
        Play.level().m_7967_(g);
        return g;
    }
}
