// Stand-in for com.mojang.brigadier.arguments.IntegerArgumentType (host): only the members this mod calls.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
