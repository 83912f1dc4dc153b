// Stand-in for Brigadier's CommandExceptionType (host): only the members this mod calls.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
