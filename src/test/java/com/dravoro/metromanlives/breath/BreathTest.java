package com.dravoro.metromanlives.breath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class BreathTest {
    private static final String POWER = "metromanlives:the_savoir_of_metrosity";

    /** Metro Man holding his power with Super Breath and the given tier of it unlocked, not yet held. */
    private static ServerPlayer metroMan(String tier) {
        ServerPlayer p = Play.player();
        p.m_20049_("mm");
        Play.command(p, "superpower add " + POWER);
        Play.command(p, "ability unlock @s " + POWER + " Super Breath");
        Play.command(p, "ability unlock @s " + POWER + " " + tier);
        return p;
    }

    /** The player's ability key for Super Breath, held down or let go. */
    private static void hold(ServerPlayer p, boolean down) {
        Play.command(p, "ability " + (down ? "enable" : "disable") + " @s " + POWER + " Super Breath");
    }

    /** One notch of the mouse wheel on the player's own client; true when the hotbar does not get it. */
    private static boolean wheel(ServerPlayer p) {
        boolean[] kept = new boolean[1];
        Play.asClient(p, () -> {
            Minecraft mc = Minecraft.m_91087_();
            int slot = mc.f_91074_.m_150109_().f_35977_;
            mc.f_91067_.m_91526_(0L, 0, 1);
            kept[0] = mc.f_91074_.m_150109_().f_35977_ == slot;
        });
        return kept[0];
    }

    private static Villager villager(ServerPlayer near, double dx, double dz) {
        Villager v = new Villager(EntityType.f_20492_, Play.level());
        v.m_6034_(near.m_20185_() + dx, 64, near.m_20189_() + dz);
        Play.level().m_7967_(v);
        return v;
    }

    /** Held, Super Breath inhales for free, then each tick of the gale costs air until the lungs are empty; out of water, air comes back 4 a tick. */
    @Test
    void superBreathInhalesThenBlowsUntilOutOfBreath() {
        ServerPlayer mm = metroMan("Super Breath I");
        ServerPlayer untagged = metroMan("Super Breath I");
        untagged.m_20137_("mm");
        mm.m_20301_(40);
        hold(mm, true);
        hold(untagged, true);
        Play.tick(12);
        assertEquals(40 + 12 * 4, mm.m_20146_(), "inhaling");
        Play.tick(1);
        assertEquals(88 + 4 - 7, mm.m_20146_(), "the gale costs 7 air a tick at tier I");
        Play.tick(29);
        assertEquals(5, mm.m_20146_(), "85 - 3 a tick, until the 7 it costs is more than is left");
        assertTrue(Play.said(mm).contains("Out of breath! Let go to catch your breath."), Play.said(mm));
        assertEquals(300, untagged.m_20146_(), "only Metro Man breathes out");

        Play.tick(20);
        assertEquals(5 + 20 * 4, mm.m_20146_(), "spent until let go, catching his breath");
        hold(mm, false);
        Play.tick(1);
        hold(mm, true);
        Play.tick(13);
        assertEquals(89 + 12 * 4 + 4 - 7, mm.m_20146_(), "inhales again after letting go, and blows a gale");
    }

    /** The gale pushes what is in its cone within tier I's 8 blocks, and puts out fire. */
    @Test
    void galePushesWhatIsInRangeAndPutsOutFire() {
        ServerPlayer mm = metroMan("Super Breath I");
        Villager near = villager(mm, 0, 3);
        Villager far = villager(mm, 2, 8.2);
        BlockPos fire = BlockPos.m_274561_(mm.m_20185_(), 64, mm.m_20189_() + 5);
        Play.level().m_7731_(fire, Blocks.f_50083_.m_49966_(), 3);
        mm.m_146926_(20f);
        hold(mm, true);
        Play.tick(30);
        assertTrue(near.m_20189_() > mm.m_20189_() + 4, "pushed away: " + near.m_20189_());
        assertEquals(mm.m_20189_() + 8.2, far.m_20189_(), 0.01, "out of range");
        assertTrue(Play.level().m_8055_(fire).m_60795_(), "fire put out");
    }

    /** At tier II in freeze mode the breath ices the villager for 80 ticks and turns water to ice. */
    @Test
    void freezeBreathIcesAVillagerAndWater() {
        ServerPlayer mm = metroMan("Super Breath II");
        Villager v = villager(mm, 0, 2);
        for (int x = -1; x <= 1; x++)
            for (int z = 4; z <= 7; z++)
                Play.level().m_7731_(BlockPos.m_274561_(mm.m_20185_() + x, 63, mm.m_20189_() + z), Blocks.f_49990_.m_49966_(), 3);
        hold(mm, true);
        assertTrue(wheel(mm));
        mm.m_146926_(20f);
        Play.tick(20);
        hold(mm, false);
        assertTrue(v.m_21525_(), "encased");
        assertEquals(19f, v.m_21223_(), 0.01f);
        int ice = 0;
        for (int x = -1; x <= 1; x++)
            for (int z = 4; z <= 7; z++)
                if (Play.level().m_8055_(BlockPos.m_274561_(mm.m_20185_() + x, 63, mm.m_20189_() + z)).m_60713_(Blocks.f_50126_)) ice++;
        assertTrue(ice > 0, "water frozen");
        Play.tick(70);
        assertTrue(v.m_21525_(), "still encased");
        Play.tick(10);
        assertFalse(v.m_21525_(), "thawed with its own AI back");
    }

    /** In the dust Metro Man coughs instead of breathing out. */
    @Test
    void dustedMetroManCoughs() {
        ServerPlayer mm = metroMan("Super Breath I");
        mm.m_20049_("mm_dusted");
        Villager v = villager(mm, 0, 3);
        hold(mm, true);
        Play.tick(30);
        assertTrue(Play.said(mm).contains("*cough* You can't breathe out in the dust!"), Play.said(mm));
        assertEquals(300, mm.m_20146_());
        assertEquals(mm.m_20189_() + 3, v.m_20189_(), 0.01);
    }

    /** The wheel, with Super Breath held, toggles freeze and gale from Super Breath II; an untagged player is ignored. */
    @Test
    void wheelTogglesTheBreathModeFromTierTwo() {
        ServerPlayer mm = metroMan("Super Breath II");
        assertFalse(wheel(mm), "not held: the hotbar scrolls");
        hold(mm, true);
        assertTrue(wheel(mm));
        assertTrue(Play.said(mm).endsWith("❄ Freeze Breath"), Play.said(mm));
        assertTrue(mm.getPersistentData().m_128471_("MmBreathMode"));
        assertTrue(wheel(mm));
        assertTrue(Play.said(mm).endsWith("≋ Gale Breath"), Play.said(mm));
        assertFalse(mm.getPersistentData().m_128471_("MmBreathMode"));

        ServerPlayer low = metroMan("Super Breath I");
        hold(low, true);
        assertTrue(wheel(low));
        assertTrue(Play.said(low).endsWith("Freeze Breath unlocks with Super Breath II"), Play.said(low));
        assertFalse(low.getPersistentData().m_128441_("MmBreathMode"));

        ServerPlayer untagged = metroMan("Super Breath II");
        untagged.m_20137_("mm");
        hold(untagged, true);
        wheel(untagged);
        assertFalse(untagged.getPersistentData().m_128441_("MmBreathMode"));
    }

    /** A mob reloaded with the saved ice flag gets its own NoAI setting back and loses the flag. */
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
