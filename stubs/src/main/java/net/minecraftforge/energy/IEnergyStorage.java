// Stand-in for net.minecraftforge.energy.IEnergyStorage (host): only the members this mod calls.
package net.minecraftforge.energy;

public interface IEnergyStorage {
}
