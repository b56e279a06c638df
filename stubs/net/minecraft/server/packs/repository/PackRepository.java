// Stand-in for Minecraft 1.21.1: "vanilla" and one "file/<folder>" pack for each folder of the world's datapacks with a pack.mcmeta.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

public class PackRepository {
    private final Path packDirectory;
    private List<String> available = List.of();
    private List<String> selected = List.of();

    public PackRepository(Path packDirectory) {
        this.packDirectory = packDirectory;
        this.reload();
        this.setSelected(List.of("vanilla"));
    }

    public void reload() {
        List<String> ids = new ArrayList<>(List.of("vanilla"));
        if (Files.isDirectory(this.packDirectory)) {
            try (Stream<Path> folders = Files.list(this.packDirectory)) {
                // Only folders count; Minecraft also finds zipped packs.
                folders.filter(folder -> Files.isRegularFile(folder.resolve("pack.mcmeta")))
                    .map(folder -> "file/" + folder.getFileName())
                    .sorted()
                    .forEach(ids::add);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        this.available = List.copyOf(ids);
        this.setSelected(this.selected);
    }

    public Collection<String> getAvailableIds() {
        return this.available;
    }

    public Collection<String> getSelectedIds() {
        return this.selected;
    }

    /** Keeps those of the ids that are available. */
    public void setSelected(Collection<String> ids) {
        // Drops vanilla when left out, unlike Minecraft, which keeps required packs selected.
        this.selected = ids.stream().filter(this.available::contains).distinct().toList();
    }
}
