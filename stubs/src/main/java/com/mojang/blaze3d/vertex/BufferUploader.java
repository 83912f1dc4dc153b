// Stand-in for com.mojang.blaze3d.vertex.BufferUploader (host): only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
}
