// Stand-in for net.minecraft.world.level.block.state.properties.Property (host): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public class Property {
}
