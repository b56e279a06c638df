/*
 * Checks that recipe files in config/customrecipes/recipes are copied into the world's generated
 * datapack on the first login of each running server. The test writes valid and invalid files plus
 * a stale world recipe, then boots a TestGame. It reads the chat line, the world files and the
 * client's recipe list. Finally it replays login events before and after a server stop to see when
 * copying runs again.
 */
package com.example.customrecipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customrecipes.client.ClientRecipeCache;
import com.example.customrecipes.network.payload.RequestRecipeListPayload;
import com.example.customrecipes.recipe.data.SavedRecipeData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlobalRecipeSyncTest {
    @TempDir
    Path gameDir;

    private void writeGlobal(String file, String text) throws IOException {
        Path path = this.gameDir.resolve("config/customrecipes/recipes/" + file + ".json");
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    /**
     * Builds a recipe file's JSON. For example, recipe("a", 9, "minecraft:egg", 16) gives nine
     * stone ingredients that yield sixteen eggs.
     */
    private static String recipe(String name, int slots, String result, int count) {
        return "{\"recipe_name\":\"" + name + "\",\"ingredients\":[" + String.join(",", Collections.nCopies(slots, "\"minecraft:stone\""))
            + "],\"result\":\"" + result + "\",\"output_count\":" + count + "}";
    }

    @Test
    void firstLoginCopiesValidGlobalRecipesOncePerRunningServer() throws IOException {
        this.writeGlobal("z/one", recipe("z/one", 9, "minecraft:diamond", 2));
        this.writeGlobal("a", recipe("a", 9, "minecraft:egg", 16));
        // Each file from here on fails one condition. eight has only eight slots, unknown names an
        // item that doesn't exist, many asks for 17 eggs (above the limit of 16), broken is
        // cut-off JSON, and empty uses air in every slot.
        this.writeGlobal("eight", recipe("eight", 8, "minecraft:diamond", 1));
        this.writeGlobal("unknown", recipe("unknown", 9, "minecraft:nope", 1));
        this.writeGlobal("many", recipe("many", 9, "minecraft:egg", 17));
        this.writeGlobal("broken", "{\"recipe_name\":");
        this.writeGlobal("empty", recipe("empty", 9, "minecraft:diamond", 1).replace("stone", "air"));
        // A leftover world recipe that is not among the global files, which the sync is expected
        // to remove.
        Path stale = this.gameDir.resolve("saves/world/datapacks/customrecipes_generated/data/customrecipes/recipe/old.json");
        Files.createDirectories(stale.getParent());
        Files.writeString(stale, "{}");

        TestGame game = new TestGame(this.gameDir, true);
        // Only a and z/one are counted as synced.
        assertEquals("已同步 2 个全局自定义配方。", game.lastChat());
        assertTrue(Files.exists(game.worldRecipe("a")) && Files.exists(game.worldRecipe("z/one")));
        assertFalse(Files.exists(stale) || Files.exists(game.worldRecipe("eight")) || Files.exists(game.worldRecipe("many")));
        PacketDistributor.sendToServer(new RequestRecipeListPayload(1));
        // The server's list holds empty but not eight, unknown, many or broken, and the names
        // arrive sorted.
        assertEquals("[a, empty, z/one]", ClientRecipeCache.getRecipes().stream().map(SavedRecipeData::recipeName).toList().toString());

        int chatLines = game.chat.size();
        // A second login on the same running server adds no chat line, so the copy runs only once.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(game.player));
        assertEquals(chatLines, game.chat.size());
        // After the server stop, the next login syncs again and adds two chat lines, the last of
        // which is the count.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(game.player.getServer()));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(game.player));
        assertEquals("已同步 2 个全局自定义配方。", game.lastChat());
        assertEquals(chatLines + 2, game.chat.size());
    }
}
