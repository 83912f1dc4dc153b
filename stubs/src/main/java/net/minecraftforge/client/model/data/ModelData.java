// Stand-in for net.minecraftforge.client.model.data.ModelData (host): only the members this mod calls.
package net.minecraftforge.client.model.data;

public class ModelData {
}
