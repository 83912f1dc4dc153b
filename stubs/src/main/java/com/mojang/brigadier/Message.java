// Stand-in for Brigadier's Message (host): only the members this mod calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
