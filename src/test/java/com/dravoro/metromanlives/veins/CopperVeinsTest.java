/*
 * Checks that a radiation score (mmr) set on the server, together with the "mm" tag, reaches the
 * client and makes the player's renderer ask for a copper_veins render type. The overlay is
 * checked for the player himself, for a watcher who comes near later, and on the suit's model.
 * Drawing is observed by wrapping the real buffer source in a recorder that notes every render
 * type whose name contains copper_veins.
 */
package com.dravoro.metromanlives.veins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.dravoro.metromanlives.Play;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import org.junit.jupiter.api.Test;

class CopperVeinsTest {

    /**
     * Sets p's mmr score, creating the objective on first use.
     */
    private static void radiation(ServerPlayer p, int value) {
        Scoreboard sb = p.m_36329_();
        Objective mmr = sb.m_83477_("mmr");
        if (mmr == null) mmr = sb.m_83436_("mmr", ObjectiveCriteria.f_83588_, Component.m_237113_("mmr"),
                ObjectiveCriteria.RenderType.INTEGER);
        sb.m_83471_(p.m_6302_(), mmr).m_83402_(value);
    }

    /** Draws the client's copy of the player and returns the render types asked for that show veins. */
    private static List<String> veinsDrawn(AbstractClientPlayer seen) {
        MultiBufferSource.BufferSource real = Minecraft.m_91087_().m_91269_().m_110104_();
        List<String> veins = new ArrayList<>();
        // The recorder only notes each vein request and hands it on to the real buffer source, so
        // drawing goes on as normal; one vein layer gives exactly one entry.
        MultiBufferSource recorder = type -> {
            if (type.toString().contains("copper_veins")) veins.add(type.toString());
            return real.m_6299_(type);
        };
        Minecraft.m_91087_().m_91290_().m_114384_(seen, 0, 0, 0, 0f, 0f, new PoseStack(), recorder, 0xF000F0);
        return veins;
    }

    @Test
    void radiationReachesTheClientAndPaintsVeins() {
        ServerPlayer p = Play.player();
        AbstractClientPlayer seen = Play.onClient(p);
        // 5000 radiation is set before any "mm" tag, so the first check shows that radiation alone
        // draws no veins.
        radiation(p, 5000);
        Play.asClient(p, () -> {
            Play.tick(10);
            assertEquals(List.of(), veinsDrawn(seen)); // no Metro Man: no veins
            p.m_20049_("mm");
            // Thirty ticks let the tag and score reach the client.
            Play.tick(30);
            List<String> drawn = veinsDrawn(seen);
            assertEquals(1, drawn.size());
            // The texture is copper_veins/wide_ or slim_ followed by two digits.
            assertTrue(drawn.get(0).matches(".*copper_veins/(wide|slim)_\\d\\d\\.png.*"), drawn.get(0));
            p.m_20137_("mm"); // power gone: radiation reads 0 and the veins fade out
            Play.tick(60);
            assertEquals(List.of(), veinsDrawn(seen));
        });
    }

    @Test
    void aPlayerWhoComesNearSeesTheVeinsAlreadyThere() {
        ServerPlayer p = Play.player();
        AbstractClientPlayer seen = Play.onClient(p);
        radiation(p, 5000);
        p.m_20049_("mm");
        Play.tick(30);
        ServerPlayer watcher = Play.player();
        Play.asClient(watcher, () -> {
            Play.tick(1);
            assertEquals(List.of(), veinsDrawn(seen)); // too far to see him
            // Moving the watcher 3 blocks from p brings p into view, and the veins must show with
            // no change to p's score.
            watcher.m_6021_(p.m_20185_() + 3, 64, p.m_20189_());
            Play.tick(20);
            assertEquals(1, veinsDrawn(seen).size());
        });
    }

    @Test
    void aSuitedMetroManGetsVeinsOnTheBuffModel() {
        ServerPlayer p = Play.player();
        AbstractClientPlayer seen = Play.onClient(p);
        p.m_20049_("mm");
        // With CopperVeins.SUIT_TAG the veins must use the buff_ textures.
        p.m_20049_(CopperVeins.SUIT_TAG);
        radiation(p, 5000);
        Play.asClient(p, () -> {
            Play.tick(30);
            List<String> drawn = veinsDrawn(seen);
            assertEquals(1, drawn.size(), "the suit's model is built from its geometry file");
            assertTrue(drawn.get(0).contains("copper_veins/buff_"), drawn.get(0));
        });
    }
}
