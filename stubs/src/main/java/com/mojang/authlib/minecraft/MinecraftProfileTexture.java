// Stand-in for com.mojang.authlib.minecraft.MinecraftProfileTexture (host): only the members this mod calls.
package com.mojang.authlib.minecraft;

public class MinecraftProfileTexture {
}
