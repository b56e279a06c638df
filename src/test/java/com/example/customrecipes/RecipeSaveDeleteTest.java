/*
 * Checks the server side of saving and deleting, both through the editor and through
 * SaveRecipePayload sent directly. The tests cover the generated recipe JSON in the world
 * datapack, the global copy under config, and selection of the generated pack. They also cover
 * each server refusal with its chat line, the operator requirement, and removal of both files on
 * delete.
 */
package com.example.customrecipes;

import static com.example.customrecipes.TestGame.DELETE;
import static com.example.customrecipes.TestGame.DIAMOND;
import static com.example.customrecipes.TestGame.NAME_BOX;
import static com.example.customrecipes.TestGame.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customrecipes.network.payload.SaveRecipePayload;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecipeSaveDeleteTest {
    private static final String AIR = "minecraft:air", STONE = "minecraft:stone", STICK = "minecraft:stick";

    @TempDir
    Path gameDir;

    /**
     * The slot strings fill the grid row by row: indexes 0 to 2 form the top row and 6 to 8 the
     * bottom.
     */
    private static SaveRecipePayload payload(String name, String result, int count, boolean shapeless, String... slots) {
        List<ResourceLocation> ingredients = new ArrayList<>();
        for (String slot : slots) {
            ingredients.add(ResourceLocation.tryParse(slot));
        }
        return new SaveRecipePayload(name, ingredients, ResourceLocation.tryParse(result), count, shapeless);
    }

    private static JsonObject json(Path file) {
        return JsonParser.parseString(read(file)).getAsJsonObject();
    }

    @Test
    void savingFromTheEditorWritesBothFilesAndSelectsTheGeneratedPack() {
        TestGame game = new TestGame(this.gameDir, true).openEditor();
        // Tools/Pick is lowercased to tools/pick, and its slash becomes a subfolder in both the
        // world and config paths.
        game.saveInEditor("Tools/Pick", DIAMOND);
        assertEquals("配方已生效：customrecipes:tools/pick", game.lastChat());

        JsonObject recipe = json(game.worldRecipe("tools/pick"));
        assertEquals("minecraft:crafting_shaped", recipe.get("type").getAsString());
        // Stone in slot 4 and a stick in slot 7 are trimmed to one column and two rows. Keys are
        // assigned in order of first appearance, so the pattern is A over B.
        assertEquals("[\"A\",\"B\"]", recipe.get("pattern").toString());
        assertEquals(STONE, recipe.getAsJsonObject("key").getAsJsonObject("A").get("item").getAsString());
        assertEquals("minecraft:diamond", recipe.getAsJsonObject("result").get("id").getAsString());
        assertTrue(Files.exists(this.gameDir.resolve("saves/world/datapacks/customrecipes_generated/pack.mcmeta")));
        assertEquals("tools/pick", json(game.globalRecipe("tools/pick")).get("recipe_name").getAsString());
        // Saving also enables the generated folder as the datapack file/customrecipes_generated.
        assertTrue(game.player.getServer().getPackRepository().getSelectedIds().contains("file/customrecipes_generated"));
    }

    @Test
    void recipeJsonTrimsShapedPatternsAndKeepsShapelessDuplicates() {
        TestGame game = new TestGame(this.gameDir, true);
        // The rows are " S ", "K S" and an empty row. The empty row is dropped, but every column
        // is used, so none is trimmed. Stone is seen first and becomes A, the stick becomes B,
        // giving " A " and "B A".
        PacketDistributor.sendToServer(payload("shaped", "minecraft:diamond", 1, false, AIR, STONE, AIR, STICK, AIR, STONE, AIR, AIR, AIR));
        JsonObject shaped = json(game.worldRecipe("shaped"));
        assertEquals("[\" A \",\"B A\"]", shaped.get("pattern").toString());
        assertEquals(STICK, shaped.getAsJsonObject("key").getAsJsonObject("B").get("item").getAsString());

        // For shapeless recipes, air is skipped but order and repeats are kept, giving stone,
        // stone, stick.
        PacketDistributor.sendToServer(payload("loose", "minecraft:diamond", 2, true, STONE, AIR, STONE, AIR, STICK, AIR, AIR, AIR, AIR));
        JsonObject shapeless = json(game.worldRecipe("loose"));
        assertEquals("minecraft:crafting_shapeless", shapeless.get("type").getAsString());
        assertEquals("[{\"item\":\"minecraft:stone\"},{\"item\":\"minecraft:stone\"},{\"item\":\"minecraft:stick\"}]",
            shapeless.get("ingredients").toString());
        assertEquals(2, shapeless.getAsJsonObject("result").get("count").getAsInt());
    }

    @Test
    void serverChecksRefuseEachBadRequestWithItsChatLine() {
        TestGame game = new TestGame(this.gameDir, true);
        String[] nine = Collections.nCopies(9, STONE).toArray(String[]::new);
        // Each request breaks one rule and gets its own message. minecraft:nope passes parsing but
        // is not a registered item.
        PacketDistributor.sendToServer(payload("a", "minecraft:diamond", 1, false, STONE, "minecraft:nope", AIR, AIR, AIR, AIR, AIR, AIR, AIR));
        assertEquals("不存在输入物品：minecraft:nope", game.lastChat());
        // Seventeen ender pearls are above the limit of 16.
        PacketDistributor.sendToServer(payload("a", "minecraft:ender_pearl", 17, false, nine));
        assertEquals("输出数量必须在 1 到 16 之间。", game.lastChat());
        // "../a" is refused as an id before any file path is built from it.
        PacketDistributor.sendToServer(payload("../a", "minecraft:diamond", 1, false, nine));
        assertEquals("配方 ID 不合法。", game.lastChat());
        // Only eight slots are given here.
        PacketDistributor.sendToServer(payload("a", "minecraft:diamond", 1, false, STONE, STONE, STONE, STONE, STONE, STONE, STONE, STONE));
        assertEquals("配方必须正好包含九个输入格。", game.lastChat());
        PacketDistributor.sendToServer(payload("a", "minecraft:diamond", 1, false, Collections.nCopies(9, AIR).toArray(String[]::new)));
        assertEquals("配方至少需要一个输入物品。", game.lastChat());
        PacketDistributor.sendToServer(payload("a", AIR, 1, false, nine));
        assertEquals("输出物品不存在或为空。", game.lastChat());
        // No refused request wrote a recipe file.
        assertFalse(Files.exists(this.gameDir.resolve("config/customrecipes/recipes")));
    }

    @Test
    void nonOperatorCanNeitherSaveNorDelete() {
        // The player here has no operator level, so both actions stop at the permission check.
        TestGame game = new TestGame(this.gameDir, false).openEditor();
        game.saveInEditor("mine", DIAMOND);
        assertEquals("只有管理员才能添加或修改自定义配方。", game.lastChat());
        // DELETE uses the name still in the box, mine, which was never saved.
        game.input(DELETE);
        assertEquals("只有管理员才能删除自定义配方。", game.lastChat());
        assertFalse(Files.exists(game.globalRecipe("mine")));
    }

    @Test
    void deletingFromTheEditorRemovesBothFilesOrSaysItIsMissing() {
        TestGame game = new TestGame(this.gameDir, true).openEditor();
        game.saveInEditor("gone", DIAMOND);
        game.input(DELETE);
        assertEquals("配方已删除：customrecipes:gone", game.lastChat());
        assertFalse(Files.exists(game.worldRecipe("gone")) || Files.exists(game.globalRecipe("gone")));
        // A second delete of the same name finds no file and says so instead of failing.
        game.input(DELETE);
        assertEquals("没有找到配方：customrecipes:gone", game.lastChat());

        int chatLines = game.chat.size();
        // Typing "/" turns the name into "gone/". The editor rejects this itself with a status
        // line and sends nothing to chat.
        game.input(NAME_BOX, "type /", DELETE);
        assertTrue(game.show().contains("text 30,184 请先输入需要删除的合法配方 ID。"));
        assertEquals(chatLines, game.chat.size());
    }
}
