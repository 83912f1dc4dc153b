// Stand-in for Forge 47's ForgeCapabilities (host): only the members this mod calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.energy.IEnergyStorage;

public final class ForgeCapabilities {
    public static final Capability<IEnergyStorage> ENERGY = new Capability<>(IEnergyStorage.class.getName());

    private ForgeCapabilities() {
    }
}
