/*
 * Drives the three nanite injectors through Play.use and a run of ticks. The empty injector takes
 * the eng identity away and becomes the engineer injector; the engineer injector gives the
 * identity back and becomes empty again. The unstable one grants it only after a Rejection that
 * hurts the player and ends early on death. The item held afterwards shows which way each draw
 * went, and said messages and Chronicle entries confirm it.
 */
package com.dravoro.metromanlives.engineer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravoro.metromanlives.Play;
import com.dravoro.metromanlives.chronicle.Chronicle;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Extract, grant and rejection: the three nanite injectors, drawn for 24 ticks. */
class InjectorTest {

    /** Holds use with the injector until the 1.2 s draw is done. */
    private static void inject(ServerPlayer p, Item injector) {
        Play.use(p, new ItemStack(injector));
        // 30 ticks leaves 6 to spare past the 24-tick draw.
        Play.tick(30);
    }

    private static Item held(ServerPlayer p) {
        return p.m_21205_().m_41720_();
    }

    @Test
    void emptyInjectorExtractsAnEngineer() {
        ServerPlayer p = Play.player();
        p.m_20049_("eng");
        p.m_20049_("eng_scrambled");
        // EngScale is set here so the extraction can be seen removing it.
        p.getPersistentData().m_128405_("EngScale", 3);
        inject(p, ModEngineer.INJECTOR.get());
        assertEquals(ModEngineer.ENGINEER_INJECTOR.get(), held(p));
        assertFalse(p.m_19880_().contains("eng"));
        assertFalse(p.m_19880_().contains("eng_scrambled"));
        assertFalse(p.getPersistentData().m_128441_("EngScale"), "size reset");
        assertTrue(Play.said(p).contains("Nanites extracted. The injector is full."), Play.said(p));
    }

    @Test
    void emptyInjectorRefusesAnyoneWithoutTheTagEvenMidDraw() {
        ServerPlayer human = Play.player();
        // Without the eng tag the draw is refused, and the empty injector stays in hand.
        inject(human, ModEngineer.INJECTOR.get());
        assertEquals(ModEngineer.INJECTOR.get(), held(human));
        assertTrue(Play.said(human).contains("The injector is empty. Only an Engineer can fill it."), Play.said(human));

        ServerPlayer lost = Play.player();
        lost.m_20049_("eng");
        Play.use(lost, new ItemStack(ModEngineer.INJECTOR.get()));
        Play.tick(5);
        // The tag is removed 5 ticks into the 24-tick draw; the result is checked 25 ticks later.
        lost.m_20137_("eng");
        Play.tick(25);
        assertEquals(ModEngineer.INJECTOR.get(), held(lost), "the tag went during the draw");
    }

    @Test
    void engineerInjectorGrantsTheEngineer() {
        ServerPlayer p = Play.player();
        inject(p, ModEngineer.ENGINEER_INJECTOR.get());
        assertEquals(ModEngineer.INJECTOR.get(), held(p));
        assertTrue(Chronicle.has(p, "engineer/not_entirely_human"));
        assertTrue(Play.said(p).contains("Nanites restored. You are the Engineer again."), Play.said(p));
    }

    @Test
    void loadedInjectorsRefuseAnotherIdentity() {
        ServerPlayer metro = Play.player();
        metro.m_20049_("mm");
        inject(metro, ModEngineer.ENGINEER_INJECTOR.get());
        assertEquals(ModEngineer.ENGINEER_INJECTOR.get(), held(metro));
        assertTrue(Play.said(metro).contains("Your body rejects the alien tech."), Play.said(metro));
        assertFalse(Chronicle.has(metro, "engineer/not_entirely_human"));

        ServerPlayer engineer = Play.player();
        engineer.m_20049_("eng");
        Play.use(engineer, new ItemStack(ModEngineer.UNSTABLE_INJECTOR.get()));
        // 25 ticks passes the 24-tick draw, so the refusal has already happened.
        Play.tick(25);
        assertEquals(ModEngineer.UNSTABLE_INJECTOR.get(), held(engineer));
        assertTrue(Play.said(engineer).contains("You're already the Engineer."), Play.said(engineer));
        assertTrue(engineer.m_36335_().m_41519_(ModEngineer.UNSTABLE_INJECTOR.get()), "short cooldown after a refusal");
        // A refusal puts the injector on cooldown and does not start a Rejection.
        assertFalse(Rejection.active(engineer));
    }

    @Test
    void unstableInjectorRejectsForTenSecondsThenGrants() {
        ServerPlayer p = Play.player();
        float before = p.m_21223_();
        inject(p, ModEngineer.UNSTABLE_INJECTOR.get());
        assertEquals(ModEngineer.INJECTOR.get(), held(p));
        assertTrue(Rejection.active(p));
        assertTrue(p.m_21023_(MobEffects.f_19604_), "sick while rejecting");
        assertTrue(Play.said(p).contains("Your body is rejecting the nanites!"), Play.said(p));

        // a running rejection keeps any injector from drawing
        Play.use(p, new ItemStack(ModEngineer.ENGINEER_INJECTOR.get()));
        assertFalse(p.m_6117_());

        Play.tick(Rejection.TICKS);
        assertFalse(Rejection.active(p));
        assertTrue(Chronicle.has(p, "engineer/not_entirely_human"), "survived: granted");
        assertTrue(Play.said(p).endsWith("The nanites return. You are the Engineer."), Play.said(p));
        assertFalse(p.m_21023_(MobEffects.f_19604_));
        // Over Rejection.TICKS nine hits of 1.5 take 13.5 health.
        assertEquals(before - 9 * 1.5F, p.m_21223_(), 0.01F, "nine hits of 1.5");
    }

    @Test
    void dyingMidRejectionEndsIt() {
        ServerPlayer p = Play.player();
        inject(p, ModEngineer.UNSTABLE_INJECTOR.get());
        // 1000 damage kills at once, partway through the Rejection.
        p.m_6469_(p.m_269291_().m_269264_(), 1000F);
        Play.tick(Rejection.TICKS);
        assertFalse(Rejection.active(p));
        assertFalse(Chronicle.has(p, "engineer/not_entirely_human"));
        assertTrue(Play.said(p).contains("The rejection ended with your death."), Play.said(p));
    }

    @Test
    void dyingFromARejectionHitEndsItEvenAfterAQuickRespawn() {
        ServerPlayer p = Play.player();
        inject(p, ModEngineer.UNSTABLE_INJECTOR.get());
        p.m_21153_(1F);
        // The loop stops as soon as the player dies and runs at most 20 ticks; at health 1 a
        // Rejection hit kills.
        for (int i = 0; i < 20 && p.m_6084_(); i++) Play.tick(1);
        assertFalse(p.m_6084_(), "the hit kills");
        // Respawn gives a new player object, and the checks that follow run on it.
        ServerPlayer back = Play.game().server.m_6846_().m_11236_(p, false);
        Play.tick(Rejection.TICKS);
        assertFalse(Rejection.active(back));
        assertFalse(Chronicle.has(back, "engineer/not_entirely_human"));
    }
}
