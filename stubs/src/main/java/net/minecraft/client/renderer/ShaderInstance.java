// Stand-in for Minecraft 1.20.1's ShaderInstance (host): only the members this mod calls. No GL: nothing is compiled or bound.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Object> samplerMap = new HashMap<>();
    public final Uniform f_173308_ = new Uniform("ModelViewMat", 16);
    public final Uniform f_173309_ = new Uniform("ProjMat", 16);
    public final Uniform f_173312_ = new Uniform("ColorModulator", 4);

    public ShaderInstance(ResourceProvider provider, ResourceLocation shaderLocation, VertexFormat format)
            throws IOException {
        this(shaderLocation.toString(), format);
    }

    ShaderInstance(String name, VertexFormat format) {
        this.name = name;
        this.vertexFormat = format;
    }

    /**
     * Only the model-view, projection and colour-modulator uniforms exist here, and any other name
     * gives null. The real shader holds every uniform its definition declares.
     */
    public Uniform m_173348_(String uniformName) {
        for (Uniform uniform : new Uniform[] {f_173308_, f_173309_, f_173312_}) {
            if (uniform.m_85599_().equals(uniformName)) {
                return uniform;
            }
        }
        return null;
    }

    public void m_173350_(String sampler, Object value) {
        samplerMap.put(sampler, value);
    }

    public void m_173363_() {
    }

    public void m_173362_() {
    }

    @Override
    public void close() {
    }
}
