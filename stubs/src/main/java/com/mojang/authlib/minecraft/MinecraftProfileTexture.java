// Stand-in for authlib's MinecraftProfileTexture (host): only the members this mod calls.
package com.mojang.authlib.minecraft;

public class MinecraftProfileTexture {
    public enum Type {
        SKIN,
        CAPE,
        ELYTRA
    }
}
