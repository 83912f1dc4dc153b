// Stand-in for net.minecraft.client.resources.sounds.SoundInstance (host): only the members this mod calls.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
