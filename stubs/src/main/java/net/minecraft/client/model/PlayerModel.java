// Stand-in for net.minecraft.client.model.PlayerModel (host): only the members this mod calls.
package net.minecraft.client.model;

public class PlayerModel {
}
