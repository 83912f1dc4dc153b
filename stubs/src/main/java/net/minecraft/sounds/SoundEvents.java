// Stand-in for net.minecraft.sounds.SoundEvents (host): only the members this mod calls.
package net.minecraft.sounds;

public class SoundEvents {
}
