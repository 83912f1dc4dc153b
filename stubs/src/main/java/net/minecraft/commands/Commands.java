// Stand-in for net.minecraft.commands.Commands (host): only the members this mod calls.
package net.minecraft.commands;

public class Commands {
}
