/*
 * Checks the text the mod's Jade plugin adds to block and entity tooltips. Each test loads
 * JadePlugin into a fresh JadeHost, asks it for a block's or entity's tooltip, flattens the lines
 * into one newline-joined string and searches it for expected phrases. Basins, spinner heads and
 * mech cores are placed through Play.useOn with the mod's items, and the other blocks and the mech
 * are set into the level directly. The tests cover the Assembly Basin and its head, a pod, the
 * mech station, a folded and a spawned mech, and copper bars.
 */
package com.dravoro.metromanlives.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.assembler.BasinBlockEntity;
import com.dravoro.metromanlives.assembler.ModAssembler;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.mech.ModMech;
import com.dravoro.metromanlives.pod.ModPods;
import com.dravoro.metromanlives.station.ModStation;
import com.dravoro.metromanlives.titan.ModTitan;
import com.dravoro.metromanlives.trap.ModTraps;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import snownee.jade.host.JadeHost;

class JadePluginTest {
    private static final ServerLevel level = Play.level();

    private static JadeHost jade() {
        // A new host for each test, so no plugin state is carried between tests.
        JadeHost host = new JadeHost();
        host.load(new JadePlugin());
        return host;
    }

    private static String look(JadeHost jade, ServerPlayer p, BlockPos pos) {
        // The joined text lets one contains check span several lines, and the failure message
        // shows all of it.
        return jade.blockTooltip(level, p, pos).stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    private static BlockPos basin(ServerPlayer p) {
        // The core is 4 along z from the player; the basin is placed by using its item on the
        // block below.
        BlockPos core = p.m_20183_().m_7918_(0, 0, 4);
        Play.useOn(p, new ItemStack(ModAssembler.BASIN_ITEM.get()), core.m_7495_(), Direction.UP);
        return core;
    }

    private static BlockPos head(ServerPlayer p, BlockPos core, int dy) {
        // The block goes at dy + 1 and the head under it, so head(p, core, 14) puts it 14 above
        // the core.
        level.m_7731_(core.m_6630_(dy + 1), Blocks.f_50069_.m_49966_(), 3);
        Play.useOn(p, new ItemStack(ModAssembler.SPINNER_HEAD_ITEM.get()), core.m_6630_(dy + 1), Direction.DOWN);
        return core.m_6630_(dy);
    }

    @Test
    void jadeDescribesABuiltBasinFromAnyPartAndItsHead() {
        JadeHost jade = jade();
        ServerPlayer p = Play.player();
        BlockPos core = basin(p);
        BlockPos head = head(p, core, 14);
        // Ten ticks let the machine notice its head before Jade is read.
        Play.tick(10);
        // A part at (-2, 0, 1) from the core still reports the whole machine.
        String part = look(jade, p, core.m_7918_(-2, 0, 1));
        assertTrue(part.contains("Machine built (Spinner Head 14 blocks up)") && part.contains("Idle: load it"), part);
        assertTrue(look(jade, p, head).contains("Height OK (14 blocks above the Basin)"), look(jade, p, head));

        Play.useOn(p, new ItemStack(ModTitan.TITAN_CORE.get()), core, Direction.UP);
        Play.useOn(p, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("gold_block")), 4), core, Direction.UP);
        ((BasinBlockEntity) level.m_7702_(core)).tryStart(p);
        String running = look(jade, p, core);
        // Right after the start, the product is already named and progress reads 0%.
        assertTrue(running.contains("Making: ") && !running.contains("Making: ...") && running.contains(" 0%"), running);
    }

    @Test
    void jadeSaysWhatKeepsABasinFromWorking() {
        JadeHost jade = jade();
        ServerPlayer p = Play.player();
        BlockPos core = basin(p);
        assertTrue(look(jade, p, core).contains("Not built yet: Spinner Head missing"), look(jade, p, core));
        BlockPos low = head(p, core, 8);
        // At 8 up the head is 2 short, so the lowest accepted height here is 10.
        assertTrue(look(jade, p, low).contains("Too low by 2 (move it 2 higher)"), look(jade, p, low));
        level.m_7731_(low.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        BlockPos high = head(p, core, 14);
        // A block 5 above the core is 14 - 5 = 9 below the head.
        level.m_7731_(core.m_6630_(5), Blocks.f_50069_.m_49966_(), 3);
        assertTrue(look(jade, p, high).contains("Height OK, but something solid is 9 blocks down"), look(jade, p, high));
        // A head 3 up over a spot 5 off on x and z, where no basin was placed.
        BlockPos lone = head(p, p.m_20183_().m_7918_(-5, 0, -5), 3);
        assertTrue(look(jade, p, lone).contains("No Assembly Basin below"), look(jade, p, lone));
    }

    @Test
    void jadeShowsWhetherAPodIsSealedOpenOrLooted() {
        JadeHost jade = jade();
        ServerPlayer p = Play.player();
        BlockPos pod = p.m_20183_().m_7918_(2, 0, 2);
        level.m_7731_(pod, ModPods.MEGAMIND_POD.get().m_49966_(), 3);
        assertTrue(look(jade, p, pod).contains("Sealed: something is inside"), look(jade, p, pod));
        // An empty-hand use opens the pod; after 50 ticks a second use leaves it looted.
        Play.useOn(p, ItemStack.f_41583_, pod, Direction.UP);
        assertTrue(look(jade, p, pod).contains("Open: something is still inside"), look(jade, p, pod));
        Play.tick(50);
        Play.useOn(p, ItemStack.f_41583_, pod, Direction.UP);
        assertTrue(look(jade, p, pod).contains("Looted: nothing left inside"), look(jade, p, pod));
    }

    @Test
    void jadeShowsStationMechAndCopperLines() {
        JadeHost jade = jade();
        ServerPlayer p = Play.player();
        BlockPos station = p.m_20183_().m_7918_(4, 0, 0);
        level.m_7731_(station, ModStation.STATION.get().m_49966_(), 3);
        String s = look(jade, p, station);
        // A lone station has no clear 5 x 5 x 5 behind it and starts at 0 of 1,000,000 FE.
        assertTrue(s.contains("Not built yet: needs a clear 5 x 5 x 5 behind it") && s.contains("Power: 0 / 1,000,000 FE"), s);

        BlockPos folded = p.m_20183_().m_7918_(-3, 0, 0);
        // The mech core is placed by its item; Jade is then read at an offset from the placed
        // spot.
        Play.useOn(p, new ItemStack(ModMech.MECH_CORE.get()), folded.m_7495_(), Direction.UP);
        String f = look(jade, p, folded.m_7494_());
        assertTrue(f.contains("Hull 100%") && f.contains("Folded: right-click to unfold"), f);

        CopperMechEntity mech = ModMech.MECH.get().m_20615_(level);
        mech.m_6034_(p.m_20185_(), 64, p.m_20189_() - 4);
        level.m_7967_(mech);
        // Entity tooltips are fetched as a list, and one line must read exactly Hull 100%.
        List<Component> m = jade.entityTooltip(level, p, mech);
        assertTrue(m.stream().anyMatch(c -> c.getString().equals("Hull 100%")), m.toString());

        BlockPos bars = p.m_20183_().m_7918_(0, 0, 3);
        level.m_7731_(bars, ModTraps.COPPER_BARS.get().m_49966_(), 3);
        String c = look(jade, p, bars);
        // Copper bars name the weakness and give poison ranges of 12 nearby and 24 when held.
        assertTrue(c.contains("Metro Man weakness: Copper") && c.contains("Poison 12 nearby, 24 held"), c);
    }
}
