// Stand-in for com.simibubi.create.content.kinetics.base.IRotate (host): only the members this mod calls.
package com.simibubi.create.content.kinetics.base;

public interface IRotate {
}
