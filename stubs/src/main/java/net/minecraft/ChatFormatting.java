// Stand-in for net.minecraft.ChatFormatting (host): only the members this mod calls.
package net.minecraft;

public enum ChatFormatting {
}
