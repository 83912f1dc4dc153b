// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException (host): only the members this mod calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
