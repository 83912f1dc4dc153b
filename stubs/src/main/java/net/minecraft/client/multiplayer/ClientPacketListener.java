// Stand-in for Minecraft 1.20.1's ClientPacketListener (host): only the members this mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.server.ServerLifecycleHooks;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final GameProfile localGameProfile;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final RecipeManager recipeManager = new RecipeManager();

    public ClientPacketListener(Minecraft minecraft, GameProfile localGameProfile) {
        this.minecraft = minecraft;
        this.localGameProfile = localGameProfile;
        playerInfoMap.put(localGameProfile.getId(), new PlayerInfo(localGameProfile, false));
    }

    public GameProfile m_105153_() {
        return localGameProfile;
    }

    @Nullable
    public PlayerInfo m_104949_(UUID id) {
        // Unlike the game, which only reads entries filled from packets and gives null for unknown
        // ids, this stub builds and caches an entry for any matching player in the current level.
        PlayerInfo info = playerInfoMap.get(id);
        if (info == null && minecraft.f_91073_ != null) {
            for (AbstractClientPlayer player : minecraft.f_91073_.m_6907_()) {
                if (player.m_20148_().equals(id)) {
                    info = new PlayerInfo(player.m_36316_(), false);
                    playerInfoMap.put(id, info);
                    break;
                }
            }
        }
        return info;
    }

    @Nullable
    public PlayerInfo m_104938_(String name) {
        for (PlayerInfo info : playerInfoMap.values()) {
            if (info.m_105312_().getName().equals(name)) {
                return info;
            }
        }
        return null;
    }

    public Collection<PlayerInfo> m_105142_() {
        return playerInfoMap.values();
    }

    public RecipeManager m_105141_() {
        return recipeManager;
    }

    @Nullable
    public ClientLevel m_105147_() {
        return minecraft.f_91073_;
    }

    @Nullable
    public ServerPlayer serverPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.m_6846_().m_11259_(localGameProfile.getId());
    }
}
