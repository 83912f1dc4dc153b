// Stand-in for Minecraft 1.20.1's ElytraOnPlayerSoundInstance (host): only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/**
 * This never ticks, unlike Minecraft's, which follows the player and reacts to flight speed.
 */
public class ElytraOnPlayerSoundInstance extends AbstractSoundInstance {
    private final LocalPlayer player;

    public ElytraOnPlayerSoundInstance(LocalPlayer player) {
        super(new ResourceLocation("item.elytra.flying"), SoundSource.PLAYERS, SoundInstance.m_235150_());
        this.player = player;
        this.looping = true;
        this.relative = true;
        this.volume = 0.1F;
    }
}
