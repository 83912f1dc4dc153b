// Stand-in for Forge 47's client SoundEvent (host): only the members this mod calls.
package net.minecraftforge.client.event.sound;

import net.minecraftforge.eventbus.api.Event;

public abstract class SoundEvent extends Event {
}
