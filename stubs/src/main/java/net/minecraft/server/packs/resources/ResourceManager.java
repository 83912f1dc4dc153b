// Stand-in for Minecraft 1.20.1's ResourceManager (host): only the members this mod calls.
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
}
