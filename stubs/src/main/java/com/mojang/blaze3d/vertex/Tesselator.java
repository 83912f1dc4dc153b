// Stand-in for com.mojang.blaze3d.vertex.Tesselator (host): only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class Tesselator {
}
