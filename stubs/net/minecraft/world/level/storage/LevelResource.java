// Stand-in for Minecraft 1.21.1: a folder inside a world.
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource DATAPACK_DIR = new LevelResource("datapacks");
    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
