/*
 * Keeps user-defined crafting recipes as one pretty-printed JSON file per recipe under
 * customrecipes/recipes in the config directory, and reads them back. save and delete turn a
 * recipe name into a file path through resolveRecipeFile, which refuses paths outside that
 * directory. loadAll walks the directory tree, passes each .json file to loadFile and returns the
 * parsed recipes sorted by name. A file that fails to parse or validate is logged and skipped, so
 * the rest still load.
 */
package com.example.customrecipes.recipe.data;

import com.example.customrecipes.CustomRecipesMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

public final class GlobalRecipeRepository {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private GlobalRecipeRepository() {
    }

    public static Path getRecipeDirectory() {
        // resolveRecipeFile compares against this absolute, normalized form with startsWith, so
        // both paths must be built the same way.
        return FMLPaths.CONFIGDIR.get().resolve("customrecipes").resolve("recipes").toAbsolutePath().normalize();
    }

    public static void save(SavedRecipeData recipe) throws IOException {
        Path recipeDirectory = getRecipeDirectory();
        Files.createDirectories(recipeDirectory);
        Path recipeFile = resolveRecipeFile(recipe.recipeName());
        // A name with a separator, such as "tools/pick", puts the file in a subfolder, which must
        // exist before writing.
        Files.createDirectories(recipeFile.getParent());

        JsonObject root = new JsonObject();
        root.addProperty("recipe_name", recipe.recipeName());
        JsonArray ingredients = new JsonArray();
        for (ResourceLocation ingredientId : recipe.ingredients()) {
            ingredients.add(ingredientId.toString());
        }
        root.add("ingredients", ingredients);
        root.addProperty("result", recipe.result().toString());
        root.addProperty("output_count", recipe.outputCount());
        root.addProperty("shapeless", recipe.shapeless());
        // CREATE with TRUNCATE_EXISTING overwrites an existing recipe of the same name.
        Files.writeString(recipeFile, GSON.toJson(root), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    public static boolean delete(String recipeName) throws IOException {
        // Returns false when no file exists for the name; a name that leads outside the directory
        // throws instead.
        return Files.deleteIfExists(resolveRecipeFile(recipeName));
    }

    public static List<SavedRecipeData> loadAll() {
        Path recipeDirectory = getRecipeDirectory();
        // A missing directory means nothing has been saved, so an empty list is returned without
        // creating it.
        if (!Files.isDirectory(recipeDirectory)) {
            return List.of();
        }

        List<SavedRecipeData> recipes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(recipeDirectory)) {
            files.filter(Files::isRegularFile)
                .filter(path -> path.getFileName().toString().endsWith(".json"))
                .forEach(path -> loadFile(path).ifPresent(recipes::add));
        } catch (IOException | UncheckedIOException exception) {
            // An I/O error during the walk surfaces from the stream as UncheckedIOException;
            // recipes already collected are still returned.
            CustomRecipesMod.LOGGER.error("读取全局自定义配方失败", exception);
        }

        // String natural order puts uppercase first, so "Zeta" sorts before "apple".
        recipes.sort(Comparator.comparing(SavedRecipeData::recipeName));
        return List.copyOf(recipes);
    }

    /**
     * Because the catch takes every Exception, a missing field (a NullPointerException from get),
     * a wrong JSON type and the explicit IOException checks all end in a logged error and an empty
     * Optional.
     */
    private static Optional<SavedRecipeData> loadFile(Path recipeFile) {
        try (Reader reader = Files.newBufferedReader(recipeFile, StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            if (!element.isJsonObject()) {
                throw new IOException("配方文件根节点不是对象");
            }

            JsonObject root = element.getAsJsonObject();
            String recipeName = root.get("recipe_name").getAsString();
            JsonArray ingredientArray = root.getAsJsonArray("ingredients");
            if (ingredientArray == null || ingredientArray.size() != 9) {
                throw new IOException("配方输入数据不是 9 个格子");
            }

            List<ResourceLocation> ingredients = new ArrayList<>(9);
            for (JsonElement ingredientElement : ingredientArray) {
                ResourceLocation ingredientId = ResourceLocation.tryParse(ingredientElement.getAsString());
                if (ingredientId == null) {
                    throw new IOException("存在无效输入物品 ID");
                }
                ingredients.add(ingredientId);
            }

            ResourceLocation result = ResourceLocation.tryParse(root.get("result").getAsString());
            if (result == null) {
                throw new IOException("输出物品 ID 无效");
            }
            // A file without output_count yields 1, and one without shapeless is read as shaped.
            int outputCount = root.has("output_count") ? root.get("output_count").getAsInt() : 1;
            boolean shapeless = root.has("shapeless") && root.get("shapeless").getAsBoolean();
            // Only the result is looked up in the item registry; ingredient IDs are checked for
            // syntax alone.
            if (!BuiltInRegistries.ITEM.containsKey(result)) {
                throw new IOException("输出物品不存在：" + result);
            }
            // The upper bound is the item's own stack size, e.g. 64 for most items, so a count of
            // 65 for such an item is rejected.
            int maxStackSize = new ItemStack(BuiltInRegistries.ITEM.get(result)).getMaxStackSize();
            if (outputCount < 1 || outputCount > maxStackSize) {
                throw new IOException("输出数量必须在 1 到 " + maxStackSize + " 之间");
            }
            return Optional.of(new SavedRecipeData(recipeName, ingredients, result, outputCount, shapeless));
        } catch (Exception exception) {
            CustomRecipesMod.LOGGER.error("无法读取全局配方文件：{}", recipeFile, exception);
            return Optional.empty();
        }
    }

    private static Path resolveRecipeFile(String recipeName) throws IOException {
        Path recipeDirectory = getRecipeDirectory();
        // "../x" normalizes to config/customrecipes/x.json, which fails the check below;
        // startsWith compares whole path elements, so a sibling "recipes2" also fails.
        Path recipeFile = recipeDirectory.resolve(recipeName + ".json").toAbsolutePath().normalize();
        // Reject names that would point outside the recipe directory
        if (!recipeFile.startsWith(recipeDirectory)) {
            throw new IOException("配方文件路径超出了全局配方目录");
        }
        return recipeFile;
    }
}
