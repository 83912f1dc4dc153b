// Stand-in for Forge 47's IKeyConflictContext (host): only the members this mod calls.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
