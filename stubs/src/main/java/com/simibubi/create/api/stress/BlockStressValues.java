// Stand-in for com.simibubi.create.api.stress.BlockStressValues (host): only the members this mod calls.
package com.simibubi.create.api.stress;

public class BlockStressValues {
}
