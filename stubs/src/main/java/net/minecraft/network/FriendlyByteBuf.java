// Stand-in for net.minecraft.network.FriendlyByteBuf (host): only the members this mod calls.
package net.minecraft.network;

public class FriendlyByteBuf {
}
