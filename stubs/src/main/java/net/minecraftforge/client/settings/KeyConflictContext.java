// Stand-in for net.minecraftforge.client.settings.KeyConflictContext (host): only the members this mod calls.
package net.minecraftforge.client.settings;

public enum KeyConflictContext {
}
