// Stand-in for net.minecraft.network.chat.MutableComponent (host): only the members this mod calls.
package net.minecraft.network.chat;

public class MutableComponent {
}
