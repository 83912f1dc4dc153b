// Stand-in for com.mojang.blaze3d.vertex.VertexFormat (host): only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
}
