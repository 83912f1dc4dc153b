// Stand-in for net.minecraft.commands.arguments.EntityArgument (host): only the members this mod calls.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
