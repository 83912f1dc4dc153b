// Stand-in for net.minecraft.network.chat.Component (host): only the members this mod calls.
package net.minecraft.network.chat;

public interface Component {
}
