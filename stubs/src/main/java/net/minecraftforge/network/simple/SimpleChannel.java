// Stand-in for net.minecraftforge.network.simple.SimpleChannel (host): only the members this mod calls.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
