// Stand-in for net.minecraft.client.Camera (host): only the members this mod calls.
package net.minecraft.client;

public class Camera {
}
