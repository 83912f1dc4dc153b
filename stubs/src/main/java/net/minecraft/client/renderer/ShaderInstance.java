// Stand-in for net.minecraft.client.renderer.ShaderInstance (host): only the members this mod calls.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
