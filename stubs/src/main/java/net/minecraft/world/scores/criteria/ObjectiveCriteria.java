// Stand-in for net.minecraft.world.scores.criteria.ObjectiveCriteria (host): only the members this mod calls.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
}
