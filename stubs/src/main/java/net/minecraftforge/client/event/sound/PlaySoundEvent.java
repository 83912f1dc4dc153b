// Stand-in for net.minecraftforge.client.event.sound.PlaySoundEvent (host): only the members this mod calls.
package net.minecraftforge.client.event.sound;

public class PlaySoundEvent {
}
