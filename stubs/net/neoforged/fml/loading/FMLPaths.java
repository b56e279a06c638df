// Stand-in for NeoForge 21.1: the folders of the game folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    /**
     * Only config here; NeoForge also has GAMEDIR and MODSDIR.
     */
    CONFIGDIR("config");

    private final String relativePath;
    private Path absolutePath;

    FMLPaths(String relativePath) {
        this.relativePath = relativePath;
    }

    public static void loadAbsolutePaths(Path gameDirectory) {
        for (FMLPaths path : values()) {
            path.absolutePath = gameDirectory.resolve(path.relativePath).toAbsolutePath().normalize();
        }
    }

    public Path get() {
        return this.absolutePath;
    }
}
