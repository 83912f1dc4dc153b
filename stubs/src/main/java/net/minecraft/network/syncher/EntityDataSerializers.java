// Stand-in for net.minecraft.network.syncher.EntityDataSerializers (host): only the members this mod calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
