// Stand-in for net.minecraft.world.entity.ai.goal.LookAtPlayerGoal (host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

public class LookAtPlayerGoal {
}
