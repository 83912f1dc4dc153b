// Stand-in for Forge 47's Capability (host): only the members this mod calls.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    private final String name;

    Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isRegistered() {
        return true;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
