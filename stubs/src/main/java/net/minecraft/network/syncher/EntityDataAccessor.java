// Stand-in for net.minecraft.network.syncher.EntityDataAccessor (host): only the members this mod calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor {
}
