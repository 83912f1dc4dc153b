// Stand-in for com.mojang.serialization.Codec (host): only the members this mod calls.
package com.mojang.serialization;

public interface Codec {
}
