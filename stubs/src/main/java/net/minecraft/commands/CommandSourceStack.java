// Stand-in for net.minecraft.commands.CommandSourceStack (host): only the members this mod calls.
package net.minecraft.commands;

public class CommandSourceStack {
}
