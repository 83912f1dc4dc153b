// Stand-in for net.minecraft.network.syncher.SynchedEntityData (host): only the members this mod calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
