package com.dravoro.metromanlives.carry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.trap.ModTraps;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * The Lift ability itself needs Palladium (absent), so lifting is tested at its gate; what a carry leaves behind
 * (set-down, thrown block, handle rules) is driven through the carry classes directly.
 */
class CarryTest {
    private static Villager villager(ServerPlayer p, double dx, double dz) {
        Villager v = new Villager(EntityType.f_20492_, Play.level());
        v.m_6034_(p.m_20185_() + dx, 64, p.m_20189_() + dz);
        Play.level().m_7967_(v);
        return v;
    }

    private static ServerPlayer metroMan() {
        ServerPlayer p = Play.player();
        p.m_20049_("mm");
        p.m_20260_(true);
        return p;
    }

    private static <T extends net.minecraft.world.entity.Entity> List<T> near(Class<T> type, BlockPos at) {
        return Play.level().m_6443_(type, new AABB(at).m_82400_(3), e -> true);
    }

    private static ItemStack stackOf(ItemEntity item) {
        return ItemStack.m_41712_(item.m_20240_(new net.minecraft.nbt.CompoundTag()).m_128469_("Item"));
    }

    /** A carry handle on the carrier with the load riding it, as a lift leaves them. */
    private static CarryHandle hold(ServerPlayer carrier, net.minecraft.world.entity.Entity load) {
        CarryHandle h = new CarryHandle(Play.level(), carrier);
        Play.level().m_7967_(h);
        assertTrue(h.m_7998_(carrier, true));
        assertTrue(load.m_7998_(h, true));
        return h;
    }

    // ---- CAR-1 ----

    @Test
    void sneakClickOnAMobLiftsNothingWithoutTheLiftAbility() {
        ServerPlayer p = metroMan();
        Villager v = villager(p, 0, 1);
        p.m_36157_(v, InteractionHand.MAIN_HAND);
        Play.tick(1);
        assertFalse(Carry.carrying(p));
        assertNull(v.m_20202_());
        assertTrue(p.m_20197_().isEmpty());
    }

    // ---- CAR-2 ----

    @Test
    void sneakClickOnABlockLiftsNothingWithoutTheLiftAbility() {
        ServerPlayer p = metroMan();
        BlockPos pos = p.m_20183_().m_7918_(0, 0, 2);
        Play.level().m_7731_(pos, Blocks.f_50652_.m_49966_(), 3);
        Play.useOn(p, ItemStack.f_41583_, pos, Direction.UP);
        Play.tick(1);
        assertTrue(Play.level().m_8055_(pos).m_60713_(Blocks.f_50652_));
        assertTrue(near(CarriedBlockEntity.class, pos).isEmpty());
        assertFalse(Carry.carrying(p));
    }

    // ---- CAR-3 ----

    @Test
    void aLetGoBlockIsSetDownDryAfterAShortGraceOrDroppedWhenBoxedIn() {
        ServerPlayer p = Play.player();
        ServerLevel level = Play.level();
        Block bars = ModTraps.COPPER_BARS.get();
        BlockState wet = bars.m_49966_().m_61124_(BlockStateProperties.f_61362_, true);
        BlockPos spot = p.m_20183_().m_7918_(2, 0, 0);
        CarriedBlockEntity b = new CarriedBlockEntity(level, spot, wet);
        level.m_7967_(b);
        Play.tick(3);
        assertTrue(level.m_8055_(spot).m_60795_(), "a few ticks of grace");
        Play.tick(2);
        assertTrue(b.m_213877_());
        assertTrue(level.m_8055_(spot).m_60713_(bars));
        assertFalse(level.m_8055_(spot).m_61143_(BlockStateProperties.f_61362_), "its water stayed behind");

        BlockPos boxed = p.m_20183_().m_7918_(-2, 0, 0);
        for (BlockPos at : new BlockPos[]{boxed.m_7494_(), boxed, boxed.m_7495_()})
            level.m_7731_(at, Blocks.f_50652_.m_49966_(), 3);
        CarriedBlockEntity c = new CarriedBlockEntity(level, boxed, bars.m_49966_());
        level.m_7967_(c);
        Play.tick(5);
        assertTrue(c.m_213877_());
        assertTrue(near(ItemEntity.class, boxed).stream().anyMatch(i -> stackOf(i).m_150930_(bars.m_5456_())),
                "no room: it drops as an item");
    }

    // ---- CAR-4 ----

    @Test
    void aThrownBlockHitsTheMobInItsWayAndSmashesIntoLoot() {
        ServerPlayer p = Play.player();
        ServerLevel level = Play.level();
        Villager v = villager(p, 0, 3);
        Block bars = ModTraps.COPPER_BARS.get();
        CarriedBlockEntity b = new CarriedBlockEntity(level, p.m_20183_().m_7918_(0, 0, 1), bars.m_49966_());
        level.m_7967_(b);
        b.launch(p, new Vec3(0, 0.05, 1.0));
        assertTrue(b.thrown());
        Play.tick(6);
        assertTrue(b.m_213877_(), "smashed on the hit");
        // hardness 5 counts as 4: 2 * 4 plus 4 per unit of speed
        assertTrue(v.m_21223_() <= 20 - 8 - 2, "health " + v.m_21223_());
        assertTrue(near(ItemEntity.class, v.m_20183_()).stream().anyMatch(i -> stackOf(i).m_150930_(bars.m_5456_())));
        assertEquals(20f, p.m_21223_(), "the thrower is never hit");
    }

    // ---- CAR-5 ----

    @Test
    void aCarriedPlayerCannotSneakOffTheHandleAndWrigglingNeedsARealCarry() {
        ServerPlayer carrier = Play.player();
        ServerPlayer held = Play.player();
        CarryHandle h = hold(carrier, held);
        held.m_20260_(true);
        held.m_8127_();
        assertSame(h, held.m_20202_(), "sneaking doesn't get him off");
        // without a load registered by a lift, a wriggle does nothing
        Carry.input(held, (byte) 1);
        assertSame(h, held.m_20202_());
        assertFalse(Play.said(carrier).contains("wriggl"), Play.said(carrier));
        held.m_20260_(false);
        held.m_8127_();
        assertNull(held.m_20202_(), "not sneaking: an ordinary dismount");
    }

    // ---- CAR-6 ----

    @Test
    void aHandleThatLosesItsCarrierLetsGoAndGivesTheMobItsAiBack() {
        ServerPlayer p = Play.player();
        Villager v = villager(p, 0, 1);
        v.getPersistentData().m_128379_("MmCarryNoAi", false);
        v.m_21557_(true);
        CarryHandle h = hold(p, v);
        Play.tick(8);
        assertSame(h, v.m_20202_(), "held while the chain holds");
        h.m_8127_();
        Play.tick(1);
        assertTrue(h.m_213877_());
        assertNull(v.m_20202_());
        assertFalse(v.m_21525_(), "AI is back as it was before the lift");
        assertFalse(v.getPersistentData().m_128441_("MmCarryNoAi"));
        // the API on a player who carries nothing is harmless
        Carry.drop(p);
        assertFalse(Carry.carrying(p));
    }
}
