// Stand-in for Minecraft 1.20.1's PlayerInfo (host): only the members this mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;

public class PlayerInfo {
    private final GameProfile profile;
    private final Map<MinecraftProfileTexture.Type, ResourceLocation> textureLocations = new HashMap<>();
    private GameType gameMode = GameType.SURVIVAL;
    private int latency;
    @Nullable
    private String skinModel;
    @Nullable
    private Component tabListDisplayName;

    /**
     * The secure-chat flag is ignored here; the game keeps it for chat handling.
     */
    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) {
        this.profile = profile;
    }

    public GameProfile m_105312_() {
        return profile;
    }

    public GameType m_105325_() {
        return gameMode;
    }

    public void m_105317_(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public int m_105330_() {
        return latency;
    }

    public void m_105313_(int latency) {
        this.latency = latency;
    }

    public String m_105336_() {
        return skinModel == null ? DefaultPlayerSkin.m_118629_(profile.getId()) : skinModel;
    }

    /**
     * Nothing in this stub fills textureLocations, so it always returns the default skin. The game
     * first starts loading the profile's textures.
     */
    public ResourceLocation m_105337_() {
        ResourceLocation skin = textureLocations.get(MinecraftProfileTexture.Type.SKIN);
        return skin != null ? skin : DefaultPlayerSkin.m_118627_(profile.getId());
    }

    @Nullable
    public Component m_105342_() {
        return tabListDisplayName;
    }

    public void m_105323_(@Nullable Component name) {
        this.tabListDisplayName = name;
    }
}
