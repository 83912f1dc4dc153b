// Stand-in for net.minecraft.client.Screenshot (host): only the members this mod calls.
package net.minecraft.client;

public class Screenshot {
}
