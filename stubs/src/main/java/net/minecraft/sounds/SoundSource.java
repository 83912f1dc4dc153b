// Stand-in for net.minecraft.sounds.SoundSource (host): only the members this mod calls.
package net.minecraft.sounds;

public enum SoundSource {
}
