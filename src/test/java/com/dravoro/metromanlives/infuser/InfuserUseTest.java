/*
 * Checks what using an empty infuser does for each identity. Metro Man is drained into a filled
 * infuser and the empty one is used up. Megamind gets an escape pod and the Engineer an injector,
 * and the infuser stays. An untagged player, or a use from the off hand, gets none of these items.
 */
package com.dravoro.metromanlives.infuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.engineer.ModEngineer;
import com.dravoro.metromanlives.pod.ModPods;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class InfuserUseTest {

    /**
     * null leaves the player with no tag, which is the untagged case in
     * nobodyAndTheOffHandAreLeftAlone.
     */
    private static ServerPlayer tagged(String tag) {
        ServerPlayer p = Play.player();
        if (tag != null) p.m_20049_(tag);
        return p;
    }

    /**
     * Adds up the stack sizes of every inventory slot holding the item, so drained items split
     * over several slots still count in full.
     */
    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (p.m_150109_().m_8020_(i).m_150930_(item)) n += p.m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    @Test
    void drainingMetroManUsesTheInfuserAndFillsOne() {
        ServerPlayer p = tagged("mm");
        ItemStack infuser = new ItemStack(ModPods.INFUSER.get());
        assertEquals(InteractionResult.SUCCESS, Play.use(p, infuser));
        // The same stack object passed to Play.use has to end up empty.
        assertTrue(infuser.m_41619_());
        assertEquals(1, count(p, ModPods.FILLED_INFUSER.get()));
    }

    @Test
    void megamindAndTheEngineerAreDrainedIntoTheirOwnItems() {
        ServerPlayer mega = tagged("mega");
        ItemStack infuser = new ItemStack(ModPods.INFUSER.get());
        assertEquals(InteractionResult.SUCCESS, Play.use(mega, infuser));
        assertEquals(1, count(mega, ModPods.ESCAPE_POD.get()));
        assertEquals(0, count(mega, ModPods.FILLED_INFUSER.get()));
        assertEquals(1, infuser.m_41613_()); // only Metro Man's drain uses it up

        ServerPlayer eng = tagged("eng");
        // eng_dampened is added so the test can check that draining clears it along with eng.
        eng.m_20049_("eng_dampened");
        assertEquals(InteractionResult.SUCCESS, Play.use(eng, new ItemStack(ModPods.INFUSER.get())));
        assertEquals(1, count(eng, ModEngineer.ENGINEER_INJECTOR.get()));
        assertFalse(eng.m_19880_().contains("eng") || eng.m_19880_().contains("eng_dampened"));
    }

    @Test
    void nobodyAndTheOffHandAreLeftAlone() {
        ServerPlayer nobody = tagged(null);
        Play.use(nobody, new ItemStack(ModPods.INFUSER.get()));
        // The untagged player gets none of the three drain products.
        assertEquals(0, count(nobody, ModPods.FILLED_INFUSER.get()) + count(nobody, ModPods.ESCAPE_POD.get())
                + count(nobody, ModEngineer.ENGINEER_INJECTOR.get()));

        ServerPlayer mm = tagged("mm");
        ItemStack offhand = new ItemStack(ModPods.INFUSER.get());
        mm.m_21008_(InteractionHand.OFF_HAND, offhand);
        // Uses the off-hand item directly through f_8941_ instead of Play.use. The stack must stay
        // at 1 and no filled infuser may appear.
        mm.f_8941_.m_6261_(mm, mm.m_9236_(), offhand, InteractionHand.OFF_HAND);
        assertEquals(1, offhand.m_41613_());
        assertEquals(0, count(mm, ModPods.FILLED_INFUSER.get()));
    }
}
