// Stand-in for Minecraft 1.20.1's FormattedText (host): only the members this mod calls.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
