// Stand-in for com.mojang.math.Axis (host): only the members this mod calls.
package com.mojang.math;

public class Axis {
}
