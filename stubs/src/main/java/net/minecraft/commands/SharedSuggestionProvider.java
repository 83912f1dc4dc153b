// Stand-in for net.minecraft.commands.SharedSuggestionProvider (host): only the members this mod calls.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
