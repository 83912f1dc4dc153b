// Stand-in for com.simibubi.create.foundation.block.IBE (host): only the members this mod calls.
package com.simibubi.create.foundation.block;

public interface IBE {
}
