// Stand-in for com.mojang.brigadier.builder.LiteralArgumentBuilder (host): only the members this mod calls.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder {
}
