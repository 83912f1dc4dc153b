// Stand-in for Minecraft 1.20.1's DefaultVertexFormat (host): only the members this mod calls.
package com.mojang.blaze3d.vertex;

/**
 * Formats carry only a name here, without Minecraft's element lists.
 */
public class DefaultVertexFormat {
    public static final VertexFormat f_85811_ = new VertexFormat("BLOCK");
    public static final VertexFormat f_85812_ = new VertexFormat("NEW_ENTITY");
    public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR");
    public static final VertexFormat f_166851_ = new VertexFormat("POSITION_COLOR_NORMAL");
    public static final VertexFormat f_85816_ = new VertexFormat("POSITION_COLOR_LIGHTMAP");
    public static final VertexFormat f_85817_ = new VertexFormat("POSITION_TEX");
}
