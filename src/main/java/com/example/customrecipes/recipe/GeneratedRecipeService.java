/*
 * Turns crafting-grid recipes sent by players into JSON recipe files inside a data pack folder in
 * the world's datapacks directory, then reloads server resources so they take effect. Save, delete
 * and synchronize each change files and then finish through one shared reload. That reload rescans
 * packs, adds the generated pack to the selected set, and reports to the player on the server
 * thread once loading completes. GlobalRecipeRepository holds a copy of each record outside the
 * world: save and delete change both it and the world file, and synchronization rebuilds every
 * world recipe file from it. Failures are logged and sent to the player as chat messages rather
 * than thrown to the caller.
 */
package com.example.customrecipes.recipe;

import com.example.customrecipes.CustomRecipesMod;
import com.example.customrecipes.network.payload.SaveRecipePayload;
import com.example.customrecipes.recipe.data.GlobalRecipeRepository;
import com.example.customrecipes.recipe.data.SavedRecipeData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;

public final class GeneratedRecipeService {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private static final String PACK_FOLDER = "customrecipes_generated";
    /**
     * One letter per grid cell: nine cells allow at most nine distinct ingredients, so
     * symbols.size() never goes past index 8.
     */
    private static final String SYMBOLS = "ABCDEFGHI";
    /**
     * An empty grid cell is recognized by comparing its id with the air item's id.
     */
    private static final ResourceLocation AIR_ID = BuiltInRegistries.ITEM.getKey(Items.AIR);

    private GeneratedRecipeService() {
    }

    /**
     * Builds the record and the recipe JSON, stores the record globally, writes the world file,
     * then reloads; any exception along the way is reported to the player and nothing is reloaded.
     */
    public static void saveAndReload(MinecraftServer server, ServerPlayer player, SaveRecipePayload payload) {
        try {
            Path packRoot = getPackRoot(server);
            Path recipeDirectory = getRecipeDirectory(server);
            Files.createDirectories(recipeDirectory);
            // pack.mcmeta is rewritten on every save, so the folder is a valid pack even if it was
            // removed since the last save.
            writePackMetadata(packRoot);
            SavedRecipeData savedRecipe = new SavedRecipeData(
                    payload.recipeName(),
                    payload.ingredients(),
                    payload.result(),
                    payload.outputCount(),
                    payload.shapeless());
            // The world path and the recipe JSON are checked first, so a record that could never
            // become a recipe (an all-air grid, a name outside the folder) is not stored.
            Path recipeFile = resolveWorldRecipeFile(server, payload.recipeName());
            String recipeJson = GSON.toJson(createRecipeJson(payload));
            // The global store is written only after the path and JSON checks pass; the world file
            // is written after it.
            GlobalRecipeRepository.save(savedRecipe);

            // Names may contain slashes, e.g. "tools/pick" becomes recipe/tools/pick.json, so the
            // parent folder may not exist yet.
            Files.createDirectories(recipeFile.getParent());
            // TRUNCATE_EXISTING makes a save under an existing name replace that recipe
            // completely.
            Files.writeString(recipeFile, recipeJson, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            player.sendSystemMessage(Component.literal("配方文件已保存，正在重新加载数据包……"));
            reloadForSave(server, player, payload.recipeName());
        } catch (Exception exception) {
            CustomRecipesMod.LOGGER.error("保存自定义配方失败", exception);
            player.sendSystemMessage(Component.literal("保存配方失败：" + exception.getMessage()));
        }
    }

    /**
     * Both removals always run, so a recipe is removed wherever it exists; "not found" is reported
     * only when neither the world file nor the global record existed, and no reload happens then.
     */
    public static void deleteAndReload(MinecraftServer server, ServerPlayer player, String recipeName) {
        try {
            Path recipeFile = resolveWorldRecipeFile(server, recipeName);
            boolean deletedFromWorld = Files.deleteIfExists(recipeFile);
            boolean deletedFromGlobal = GlobalRecipeRepository.delete(recipeName);
            if (!deletedFromWorld && !deletedFromGlobal) {
                player.sendSystemMessage(Component.literal("没有找到配方：customrecipes:" + recipeName));
                return;
            }

            player.sendSystemMessage(Component.literal("配方文件已删除，正在重新加载数据包……"));
            reloadForDelete(server, player, recipeName);
        } catch (Exception exception) {
            CustomRecipesMod.LOGGER.error("删除自定义配方失败", exception);
            player.sendSystemMessage(Component.literal("删除配方失败：" + exception.getMessage()));
        }
    }

    public static void synchronizeGlobalRecipes(MinecraftServer server, ServerPlayer player) {
        try {
            List<SavedRecipeData> recipes = GlobalRecipeRepository.loadAll();
            CustomRecipesMod.LOGGER.info("从全局目录 {} 读取到 {} 个自定义配方",
                    GlobalRecipeRepository.getRecipeDirectory(), recipes.size());
            Path packRoot = getPackRoot(server);
            Path recipeDirectory = getRecipeDirectory(server);
            Files.createDirectories(recipeDirectory);
            writePackMetadata(packRoot);
            // Clearing every generated JSON first makes the world pack mirror the global store, so
            // recipes removed from the store disappear here too.
            deleteGeneratedRecipeFiles(recipeDirectory);

            int synchronizedCount = 0;
            for (SavedRecipeData recipe : recipes) {
                Path recipeFile;
                String recipeJson;
                // A stored record that cannot become a recipe (an all-air grid, a name outside the
                // folder) is skipped with a log line, so the others are still written and reloaded.
                try {
                    recipeFile = resolveWorldRecipeFile(server, recipe.recipeName());
                    SaveRecipePayload generatedPayload = new SaveRecipePayload(
                            recipe.recipeName(), recipe.ingredients(), recipe.result(), recipe.outputCount(), recipe.shapeless());
                    recipeJson = GSON.toJson(createRecipeJson(generatedPayload));
                } catch (IOException | IllegalArgumentException exception) {
                    CustomRecipesMod.LOGGER.error("无法同步全局配方：{}", recipe.recipeName(), exception);
                    continue;
                }
                // Write failures here are outside the inner try, so they abort the remaining
                // recipes and skip the reload through the outer catch.
                Files.createDirectories(recipeFile.getParent());
                Files.writeString(recipeFile, recipeJson, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                synchronizedCount++;
            }

            player.sendSystemMessage(Component.literal("正在同步 " + synchronizedCount + " 个全局自定义配方……"));
            // The reload runs even when the count is zero, so previously generated recipes that
            // were just deleted are unloaded.
            reloadAfterSynchronization(server, player, synchronizedCount);
        } catch (Exception exception) {
            CustomRecipesMod.LOGGER.error("同步全局自定义配方失败", exception);
            player.sendSystemMessage(Component.literal("同步全局配方失败：" + exception.getMessage()));
        }
    }

    private static JsonObject createRecipeJson(SaveRecipePayload payload) {
        if (payload.shapeless()) {
            return createShapelessRecipeJson(payload);
        }
        return createShapedRecipeJson(payload);
    }

    /**
     * Trims the 3x3 grid to the smallest box holding all non-air cells. Example: only cells 4 and
     * 7 filled with the same item gives rows 1..2 and column 1..1, so the pattern is ["A","A"].
     * The list must have at least nine row-major entries.
     */
    private static JsonObject createShapedRecipeJson(SaveRecipePayload payload) {
        List<ResourceLocation> ingredients = payload.ingredients();
        // Minimums start past the last index and maximums before the first, so the first non-air
        // cell sets both; maxRow stays -1 only for an all-air grid.
        int minRow = 3;
        int maxRow = -1;
        int minColumn = 3;
        int maxColumn = -1;
        for (int index = 0; index < 9; index++) {
            ResourceLocation ingredientId = ingredients.get(index);
            if (ingredientId.equals(AIR_ID)) continue;

            int row = index / 3;
            int column = index % 3;
            minRow = Math.min(minRow, row);
            maxRow = Math.max(maxRow, row);
            minColumn = Math.min(minColumn, column);
            maxColumn = Math.max(maxColumn, column);
        }
        if (maxRow < 0) {
            throw new IllegalArgumentException("配方没有任何输入材料");
        }

        // Insertion order makes letters follow first appearance row by row, and the key object is
        // written in that same order.
        Map<ResourceLocation, Character> symbols = new LinkedHashMap<>();
        JsonArray pattern = new JsonArray();
        for (int row = minRow; row <= maxRow; row++) {
            StringBuilder line = new StringBuilder();
            for (int column = minColumn; column <= maxColumn; column++) {
                ResourceLocation ingredientId = ingredients.get(row * 3 + column);
                if (ingredientId.equals(AIR_ID)) {
                    // Air inside the trimmed box stays as a space, so cells 0 and 2 alone give the
                    // row "A B" or "A A".
                    line.append(' ');
                } else {
                    Character symbol = symbols.get(ingredientId);
                    if (symbol == null) {
                        symbol = SYMBOLS.charAt(symbols.size());
                        symbols.put(ingredientId, symbol);
                    }
                    line.append(symbol);
                }
            }
            pattern.add(line.toString());
        }

        JsonObject key = new JsonObject();
        for (Map.Entry<ResourceLocation, Character> entry : symbols.entrySet()) {
            JsonObject ingredient = new JsonObject();
            ingredient.addProperty("item", entry.getKey().toString());
            key.add(String.valueOf(entry.getValue()), ingredient);
        }

        JsonObject recipe = createRecipeBase(payload, "minecraft:crafting_shaped");
        recipe.add("pattern", pattern);
        recipe.add("key", key);
        return recipe;
    }

    /**
     * Each non-air cell becomes its own ingredient entry, so two cells holding the same item
     * require two of that item.
     */
    private static JsonObject createShapelessRecipeJson(SaveRecipePayload payload) {
        JsonArray ingredients = new JsonArray();
        for (ResourceLocation ingredientId : payload.ingredients()) {
            if (ingredientId.equals(AIR_ID)) continue;

            JsonObject ingredient = new JsonObject();
            ingredient.addProperty("item", ingredientId.toString());
            ingredients.add(ingredient);
        }
        if (ingredients.size() == 0) {
            throw new IllegalArgumentException("配方没有任何输入材料");
        }

        JsonObject recipe = createRecipeBase(payload, "minecraft:crafting_shapeless");
        recipe.add("ingredients", ingredients);
        return recipe;
    }

    /**
     * Both recipe types share the result id, the count from the payload and the fixed "misc"
     * category.
     */
    private static JsonObject createRecipeBase(SaveRecipePayload payload, String recipeType) {
        JsonObject result = new JsonObject();
        result.addProperty("id", payload.result().toString());
        result.addProperty("count", payload.outputCount());

        JsonObject recipe = new JsonObject();
        recipe.addProperty("type", recipeType);
        recipe.addProperty("category", "misc");
        recipe.add("result", result);
        return recipe;
    }
    /**
     * Overwrites pack.mcmeta with pack_format 48 and a fixed description.
     */
    private static void writePackMetadata(Path packRoot) throws IOException {
        Files.createDirectories(packRoot);
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", 48);
        pack.addProperty("description", "Custom Recipes generated data pack");

        JsonObject root = new JsonObject();
        root.add("pack", pack);
        Files.writeString(packRoot.resolve("pack.mcmeta"), GSON.toJson(root), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    private static void reloadForSave(MinecraftServer server, ServerPlayer player, String recipeName) {
        reloadGeneratedPack(server, player,
                Component.literal("配方已生效：customrecipes:" + recipeName),
                "配方已写入文件，但重新加载失败。");
    }

    private static void reloadForDelete(MinecraftServer server, ServerPlayer player, String recipeName) {
        reloadGeneratedPack(server, player,
                Component.literal("配方已删除：customrecipes:" + recipeName),
                "配方文件已删除，但重新加载失败。");
    }

    private static void reloadAfterSynchronization(MinecraftServer server, ServerPlayer player, int recipeCount) {
        reloadGeneratedPack(server, player,
                Component.literal("已同步 " + recipeCount + " 个全局自定义配方。"), "配方文件已同步，但数据包重新加载失败。");
    }

    /**
     * Used by save, delete and synchronize; only the chat messages differ between them.
     */
    private static void reloadGeneratedPack(MinecraftServer server, ServerPlayer player,
            Component successMessage, String failureMessage) {
        try {
            PackRepository repository = server.getPackRepository();
            // Rescanning first lets a pack folder created moments ago appear among the available
            // ids before the lookup.
            repository.reload();
            String generatedPackId = findGeneratedPackId(repository);

            // Copies the selected ids in their current order; the set keeps the generated pack
            // from being listed twice when it is already selected.
            Set<String> selectedPackIds = new LinkedHashSet<>(repository.getSelectedIds());
            selectedPackIds.add(generatedPackId);
            // reloadResources finishes asynchronously, so the callback is moved onto the server
            // thread with server.execute before the player is messaged.
            server.reloadResources(selectedPackIds).whenComplete((unused, throwable) -> server.execute(() -> {
                if (throwable != null) {
                    CustomRecipesMod.LOGGER.error("重新加载自定义配方数据包失败", throwable);
                    player.sendSystemMessage(Component.literal(failureMessage));
                    return;
                }

                player.sendSystemMessage(successMessage);
            }));
        } catch (Exception exception) {
            CustomRecipesMod.LOGGER.error("启用自定义配方数据包失败", exception);
            player.sendSystemMessage(Component.literal("启用自定义配方数据包失败：" + exception.getMessage()));
        }
    }

    /**
     * Accepts exactly "file/customrecipes_generated" or any id ending in
     * "/customrecipes_generated", taking the first match in the repository's order.
     */
    private static String findGeneratedPackId(PackRepository repository) {
        return repository.getAvailableIds().stream()
                .filter(id -> id.equals("file/" + PACK_FOLDER) || id.endsWith("/" + PACK_FOLDER))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "服务器没有发现生成的数据包。可用数据包：" + repository.getAvailableIds()));
    }

    /**
     * Walks subfolders too, so names containing slashes are also cleared; the paths are collected
     * before deleting so the walk stream is closed, and files not ending in ".json" are left in
     * place.
     */
    private static void deleteGeneratedRecipeFiles(Path recipeDirectory) throws IOException {
        if (!Files.isDirectory(recipeDirectory)) return;

        List<Path> recipeFiles;
        try (Stream<Path> files = Files.walk(recipeDirectory)) {
            recipeFiles = files
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(".json"))
                    .toList();
        }
        for (Path recipeFile : recipeFiles) {
            Files.deleteIfExists(recipeFile);
        }
    }

    /**
     * Absolute, normalized paths let the startsWith check in resolveWorldRecipeFile compare paths
     * of the same form.
     */
    private static Path getPackRoot(MinecraftServer server) {
        return server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(PACK_FOLDER).toAbsolutePath().normalize();
    }

    private static Path getRecipeDirectory(MinecraftServer server) {
        return getPackRoot(server).resolve("data").resolve("customrecipes").resolve("recipe")
                .toAbsolutePath().normalize();
    }

    private static Path resolveWorldRecipeFile(MinecraftServer server, String recipeName) throws IOException {
        Path recipeDirectory = getRecipeDirectory(server);
        // Example: the name "../x" normalizes to .../data/customrecipes/x.json, which lies outside
        // the recipe folder, so an IOException is thrown.
        Path recipeFile = recipeDirectory.resolve(recipeName + ".json").toAbsolutePath().normalize();
        // Reject recipe names that would escape the generated recipe directory.
        if (!recipeFile.startsWith(recipeDirectory)) {
            throw new IOException("配方文件路径超出了允许目录");
        }
        return recipeFile;
    }
}
