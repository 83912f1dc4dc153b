// Stand-in for net.minecraft.sounds.SoundEvent (host): only the members this mod calls.
package net.minecraft.sounds;

public class SoundEvent {
}
