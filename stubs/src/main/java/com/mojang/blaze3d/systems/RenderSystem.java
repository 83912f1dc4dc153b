// Stand-in for com.mojang.blaze3d.systems.RenderSystem (host): only the members this mod calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
