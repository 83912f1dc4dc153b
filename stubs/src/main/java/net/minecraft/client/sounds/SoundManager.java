// Stand-in for Minecraft 1.20.1's SoundManager (host): only the members this mod calls.
package net.minecraft.client.sounds;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundManager {
    public SoundManager(Options options) {
    }

    public void m_120367_(SoundInstance sound) {
        MinecraftForge.EVENT_BUS.post(new PlaySoundEvent(sound.m_7904_().m_135815_(), sound));
    }

    public void m_120386_() {
    }
}
