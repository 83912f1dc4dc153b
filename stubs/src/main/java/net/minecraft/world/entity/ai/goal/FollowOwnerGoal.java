// Stand-in for net.minecraft.world.entity.ai.goal.FollowOwnerGoal (host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

public class FollowOwnerGoal {
}
