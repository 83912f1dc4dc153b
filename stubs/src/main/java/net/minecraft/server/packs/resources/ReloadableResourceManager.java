// Stand-in for Minecraft 1.20.1's ReloadableResourceManager (host): only the members this mod calls.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class ReloadableResourceManager implements ResourceManager {
    private final PackType type;

    public ReloadableResourceManager(PackType type) { this.type = type; }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        // Reads only from the classpath, not from the loaded resource packs Minecraft searches.
        String path = type.m_10305_() + "/" + location.m_135827_() + "/" + location.m_135815_();
        URL url = ReloadableResourceManager.class.getClassLoader().getResource(path);
        if (url == null) return Optional.empty();
        return Optional.of(new Resource("classpath", url::openStream));
    }
}
