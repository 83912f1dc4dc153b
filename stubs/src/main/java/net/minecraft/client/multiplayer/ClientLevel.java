// Stand-in for Minecraft 1.20.1's ClientLevel (host): only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    private final ClientPacketListener f_104561_;
    private final Scoreboard scoreboard = new Scoreboard();

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, true);
        this.f_104561_ = connection;
    }

    /**
     * Builds a new filtered list on each call, so adding to or removing from the result does not
     * change the level; Minecraft's ClientLevel returns its own live player list here.
     */
    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Player player : super.m_6907_()) {
            if (player instanceof AbstractClientPlayer clientPlayer) {
                players.add(clientPlayer);
            }
        }
        return players;
    }

    public Iterable<Entity> m_104735_() {
        return allEntities();
    }

    @Override
    public Scoreboard m_6188_() {
        return scoreboard;
    }

    @Override
    public RecipeManager m_7465_() {
        return f_104561_.m_105141_();
    }
}
