// Stand-in for net.minecraftforge.event.entity.living.LivingEvent (host): only the members this mod calls.
package net.minecraftforge.event.entity.living;

public class LivingEvent {
}
