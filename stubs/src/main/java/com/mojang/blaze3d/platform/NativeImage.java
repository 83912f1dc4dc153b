// Stand-in for com.mojang.blaze3d.platform.NativeImage (host): only the members this mod calls.
package com.mojang.blaze3d.platform;

public class NativeImage {
}
