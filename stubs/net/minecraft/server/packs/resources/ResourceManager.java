// Stand-in for Minecraft, not part of the mod: the files of one data-pack folder, data/<namespace>/<path>,
// listed afresh on each call.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {

    private final Path dataPack;

    public ResourceManager(Path dataPack) {
        this.dataPack = dataPack;
    }

    /** Files under data/<namespace>/<directory>/, keyed namespace:directory/..., in path order. */
    public Map<ResourceLocation, Resource> m_214159_(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
        // Only this one folder is read; Minecraft merges the files of every enabled pack, later
        // packs overriding earlier ones.
        Path data = dataPack.resolve("data");
        if (!Files.isDirectory(data)) return found;
        try (Stream<Path> files = Files.walk(data)) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> {
                Path relative = data.relativize(file);
                if (relative.getNameCount() < 2) return;
                String path = relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/');
                if (!path.startsWith(directory + "/")) return;
                ResourceLocation id = ResourceLocation.m_214293_(relative.getName(0).toString(), path);
                if (id != null && filter.test(id)) found.put(id, new Resource(file));
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }
}
