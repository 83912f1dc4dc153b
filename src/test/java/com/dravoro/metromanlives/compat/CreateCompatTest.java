/*
 * Tests the Create side of the mod: a Copper Dynamo turns shaft speed into energy, passes it to a
 * neighbour, makes nothing when overstressed and takes no energy in. Kinetics.shaftRpm counts only
 * a shaft that faces the position and is not overstressed, and a turning shaft at a spinner head
 * speeds up an Assembly Basin. dynamo builds its own block and block entity type, adds them to the
 * shared level and sets the speed directly.
 */
package com.dravoro.metromanlives.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.assembler.BasinBlockEntity;
import com.dravoro.metromanlives.assembler.ModAssembler;
import com.dravoro.metromanlives.station.MechStationBlockEntity;
import com.dravoro.metromanlives.station.ModStation;
import com.dravoro.metromanlives.titan.ModTitan;

import com.simibubi.create.api.stress.BlockStressValues;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * The game runs with Create loaded, so CreateCompat is registered at the mod's start; the Create parts are
 * driven the way Create drives them: its kinetic network sets a dynamo's speed and its block entity is
 * ticked by the level.
 */
class CreateCompatTest {
    private static final ServerLevel level = Play.level();

    /** A Copper Dynamo on the given axis at pos, its shaft turning at rpm. */
    @SuppressWarnings("unchecked")
    private static CopperDynamoBlockEntity dynamo(BlockPos pos, Direction.Axis axis, float rpm) {
        CopperDynamoBlock block = new CopperDynamoBlock(BlockBehaviour.Properties.m_284310_());
        BlockState state = block.m_49966_().m_61124_(CopperDynamoBlock.AXIS, axis);
        // A one-element array lets the factory lambda refer to the type that is assigned only once
        // the builder returns.
        BlockEntityType<CopperDynamoBlockEntity>[] type = new BlockEntityType[1];
        type[0] = BlockEntityType.Builder.m_155273_((p, s) -> new CopperDynamoBlockEntity(type[0], p, s), block).m_58966_(null);
        CopperDynamoBlockEntity be = new CopperDynamoBlockEntity(type[0], pos, state);
        level.m_151523_(be);
        level.m_7731_(pos, state, 3);
        // The speed is set after the block entity and its state are both in the level.
        be.setSpeed(rpm);
        return be;
    }

    private static int stationEnergy(BlockPos pos) {
        // The cast throws if the position holds anything other than a station.
        return ((MechStationBlockEntity) level.m_7702_(pos)).energy.getEnergyStored();
    }

    @Test
    void withCreateTheDynamoIsRegisteredWithItsStressImpact() {
        assertEquals(CreateCompat.STRESS, BlockStressValues.IMPACTS.get(CreateCompat.DYNAMO.get()));
        ServerPlayer p = Play.player();
        BlockPos at = p.m_20183_().m_7918_(-3, 0, 3);
        Play.useOn(p, new ItemStack(CreateCompat.DYNAMO_ITEM.get()), at.m_7495_(), Direction.UP);
        assertTrue(level.m_7702_(at) instanceof CopperDynamoBlockEntity, "placed by its item, with its block entity");
    }

    @Test
    void dynamoTurnsShaftSpeedIntoEnergyAndPushesItToItsNeighbour() {
        ServerPlayer p = Play.player();
        BlockPos at = p.m_20183_().m_7918_(3, 0, 3);
        CopperDynamoBlockEntity d = dynamo(at, Direction.Axis.X, -16);
        Play.tick(1);
        // Negative rpm counts by size: |-16| * 2 = 32.
        assertEquals(32, d.stored(), "round(|rpm| * 2) FE a tick");
        List<Component> goggles = new ArrayList<>();
        d.addToGoggleTooltip(goggles, false);
        assertTrue(goggles.stream().anyMatch(c -> c.getString().contains("32 FE/t")), goggles.toString());

        // With a station next door, one tick empties the buffer, and the station holds 64, two
        // ticks of 32.
        level.m_7731_(at.m_122019_(), ModStation.STATION.get().m_49966_(), 3);
        Play.tick(1);
        assertEquals(0, d.stored());
        assertEquals(64, stationEnergy(at.m_122019_()));
    }

    @Test
    void dynamoMakesNothingOverstressedCapsItsBufferAndTakesNoEnergyIn() {
        ServerPlayer p = Play.player();
        BlockPos at = p.m_20183_().m_7918_(3, 0, 3);
        CopperDynamoBlockEntity d = dynamo(at, Direction.Axis.Y, 256);
        // Two overstressed ticks produce nothing.
        d.setOverStressed(true);
        Play.tick(2);
        assertEquals(0, d.stored());
        d.setOverStressed(false);
        // At 256 rpm a tick makes 512 FE; 45 ticks would pass BUFFER, and the buffer stops there.
        Play.tick(45);
        assertEquals(CopperDynamoBlockEntity.BUFFER, d.stored());
        // Simulate is false, so a real receive of 100 is tried and must take 0.
        int taken = d.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElse(null).receiveEnergy(100, false);
        assertEquals(0, taken);
    }

    @Test
    void aTurningShaftAtTheSpinnerHeadDoublesTheBasinsPace() {
        ServerPlayer p = Play.player();
        BlockPos core = p.m_20183_().m_7918_(0, 0, 4);
        Play.useOn(p, new ItemStack(ModAssembler.BASIN_ITEM.get()), core.m_7495_(), Direction.UP);
        // A block 15 up gives the spinner head a face to be placed on from below, so the head ends
        // 14 above the core.
        level.m_7731_(core.m_6630_(15), Blocks.f_50069_.m_49966_(), 3);
        Play.useOn(p, new ItemStack(ModAssembler.SPINNER_HEAD_ITEM.get()), core.m_6630_(15), Direction.DOWN);
        BlockPos head = core.m_6630_(14);
        // An X-axis dynamo at 64 rpm, one block along x from the head.
        dynamo(head.m_122029_(), Direction.Axis.X, 64);
        Play.tick(10);
        assertEquals(64f, Kinetics.shaftRpm(level, head));
        Play.useOn(p, new ItemStack(ModTitan.TITAN_CORE.get()), core, Direction.UP);
        // A titan core and four gold blocks are the load that lets tryStart begin.
        Play.useOn(p, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("gold_block")), 4), core, Direction.UP);
        BasinBlockEntity b = (BasinBlockEntity) level.m_7702_(core);
        b.tryStart(p);
        // 250 ticks is enough only at the doubled pace; at the normal 400, the basin would still
        // be running.
        Play.tick(250);
        assertFalse(b.running());
        assertFalse(b.result().m_41619_(), "done in about 220 of its 400 ticks");
    }

    @Test
    void onlyAShaftFacingThePositionAndNotOverstressedCounts() {
        ServerPlayer p = Play.player();
        BlockPos at = p.m_20183_().m_7918_(3, 1, 3);
        // Its Z-axis shaft does not point at the position, so it is not counted.
        dynamo(at.m_122029_(), Direction.Axis.Z, 40);
        assertEquals(0f, Kinetics.shaftRpm(level, at), "its shaft points elsewhere");
        CopperDynamoBlockEntity below = dynamo(at.m_7495_(), Direction.Axis.Y, -30);
        // The Y-axis dynamo below faces the position, and -30 rpm reads as 30.
        assertEquals(30f, Kinetics.shaftRpm(level, at));
        below.setOverStressed(true);
        // Once overstressed, the same facing shaft counts as 0.
        assertEquals(0f, Kinetics.shaftRpm(level, at));
    }
}
