// Stand-in for net.minecraftforge.client.event.RegisterParticleProvidersEvent (host): only the members this mod calls.
package net.minecraftforge.client.event;

public class RegisterParticleProvidersEvent {
}
