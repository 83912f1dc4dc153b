// Stand-in for Minecraft 1.20.1's AbstractSoundInstance (host): the plain fields of a sound to play.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final SoundSource source;
    private final RandomSource random;
    float volume = 1.0F;
    float pitch = 1.0F;
    double x;
    double y;
    double z;
    boolean looping;
    int delay;
    SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    boolean relative;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this(sound.m_11660_(), source, random);
    }

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location;
        this.source = source;
        this.random = random;
    }

    @Override
    public ResourceLocation m_7904_() {
        return location;
    }

    @Override
    public String toString() {
        return "SoundInstance[" + location + "]";
    }
}
