// Stand-in for net.minecraftforge.energy.EnergyStorage (host): only the members this mod calls.
package net.minecraftforge.energy;

public class EnergyStorage {
}
