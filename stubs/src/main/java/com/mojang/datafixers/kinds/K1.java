// Stand-in for DataFixerUpper's K1 (host): only the members this mod calls.
package com.mojang.datafixers.kinds;

public interface K1 {
}
