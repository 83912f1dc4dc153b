// Stand-in for net.minecraft.world.level.saveddata.SavedData (host): only the members this mod calls.
package net.minecraft.world.level.saveddata;

public class SavedData {
}
