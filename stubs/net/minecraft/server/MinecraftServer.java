// Stand-in for Minecraft 1.21.1: the integrated server of one world folder, run on the host's one main thread.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;
    private final PackRepository packRepository;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.packRepository = new PackRepository(this.getWorldPath(LevelResource.DATAPACK_DIR));
    }

    public Path getWorldPath(LevelResource resource) {
        return this.worldFolder.resolve(resource.getId());
    }

    /** Called on the main thread, as everything here is, so the task runs at once. */
    public void execute(Runnable task) {
        task.run();
    }

    public PackRepository getPackRepository() {
        return this.packRepository;
    }

    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        this.packRepository.setSelected(selectedIds);
        return CompletableFuture.completedFuture(null);
    }
}
