// Stand-in for com.mojang.serialization.codecs.RecordCodecBuilder (host): only the members this mod calls.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
