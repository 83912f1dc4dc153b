// Stand-in for net.minecraft.server.packs.resources.Resource (host): only the members this mod calls.
package net.minecraft.server.packs.resources;

public class Resource {
}
