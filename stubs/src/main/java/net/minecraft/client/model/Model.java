// Stand-in for net.minecraft.client.model.Model (host): only the members this mod calls.
package net.minecraft.client.model;

public class Model {
}
