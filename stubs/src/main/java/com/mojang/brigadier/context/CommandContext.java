// Stand-in for com.mojang.brigadier.context.CommandContext (host): only the members this mod calls.
package com.mojang.brigadier.context;

public class CommandContext {
}
