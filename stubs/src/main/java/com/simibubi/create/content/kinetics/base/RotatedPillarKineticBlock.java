// Stand-in for com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock (host): only the members this mod calls.
package com.simibubi.create.content.kinetics.base;

public class RotatedPillarKineticBlock {
}
