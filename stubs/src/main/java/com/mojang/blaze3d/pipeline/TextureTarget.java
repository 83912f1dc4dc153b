// Stand-in for com.mojang.blaze3d.pipeline.TextureTarget (host): only the members this mod calls.
package com.mojang.blaze3d.pipeline;

public class TextureTarget {
}
