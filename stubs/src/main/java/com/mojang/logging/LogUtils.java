// Stand-in for com.mojang.logging.LogUtils (host): only the members this mod calls.
package com.mojang.logging;

public class LogUtils {
}
