// Stand-in for net.minecraft.client.resources.sounds.ElytraOnPlayerSoundInstance (host): only the members this mod calls.
package net.minecraft.client.resources.sounds;

public class ElytraOnPlayerSoundInstance {
}
