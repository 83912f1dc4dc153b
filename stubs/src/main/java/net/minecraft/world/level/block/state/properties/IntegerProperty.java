// Stand-in for net.minecraft.world.level.block.state.properties.IntegerProperty (host): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty {
}
