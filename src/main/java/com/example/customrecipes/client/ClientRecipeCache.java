/*
 * Holds the client's copy of the saved recipe list and a loading flag in static volatile fields
 * that the network handler writes and screens read. Each method assigns a whole list instead of
 * mutating one, and replaceRecipes stores an unmodifiable copy.
 */
package com.example.customrecipes.client;

import com.example.customrecipes.recipe.data.SavedRecipeData;

import java.util.List;

public final class ClientRecipeCache {
    private static volatile List<SavedRecipeData> recipes = List.of();
    private static volatile boolean loading;

    private ClientRecipeCache() {
    }

    public static List<SavedRecipeData> getRecipes() {
        return recipes;
    }

    public static boolean isLoading() {
        return loading;
    }

    public static void beginLoading() {
        recipes = List.of();
        loading = true;
    }

    public static void replaceRecipes(List<SavedRecipeData> newRecipes) {
        recipes = List.copyOf(newRecipes);
        loading = false;
    }

    public static void clear() {
        recipes = List.of();
        loading = false;
    }
}
