/*
 * Exercises the saved recipe list opened from the editor. The tests cover its rows (name, output,
 * type and ingredient icons), one-row wheel scrolling, text filtering, refresh from disk, and the
 * back button. They also cover editing a row in a refilled editor that returns to the list, and
 * the two-click delete whose list refresh comes ten ticks later.
 */
package com.example.customrecipes;

import static com.example.customrecipes.TestGame.COMMAND_BLOCK;
import static com.example.customrecipes.TestGame.COUNT_BOX;
import static com.example.customrecipes.TestGame.DELETE_ROW;
import static com.example.customrecipes.TestGame.DIAMOND;
import static com.example.customrecipes.TestGame.EDIT_ROW;
import static com.example.customrecipes.TestGame.LIST;
import static com.example.customrecipes.TestGame.NAME_BOX;
import static com.example.customrecipes.TestGame.OUTPUT;
import static com.example.customrecipes.TestGame.SAVE;
import static com.example.customrecipes.TestGame.TYPE_BUTTON;
import static com.example.customrecipes.TestGame.catalog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customrecipes.client.screen.RecipeEditorScreen;
import com.example.customrecipes.client.screen.SavedRecipeListScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SavedRecipeListScreenTest {
    @TempDir
    Path gameDir;

    /** Saves "alpha" (stone over a stick giving a diamond) and "beta" (the same giving a command block). */
    private TestGame gameWithTwoRecipes() {
        TestGame game = new TestGame(this.gameDir, true).openEditor();
        game.saveInEditor("alpha", DIAMOND);
        // Five backspaces clear "alpha". The grid stays as laid out, so beta differs from alpha
        // only by its output.
        game.input(NAME_BOX, "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type beta");
        game.drag(catalog(COMMAND_BLOCK), OUTPUT);
        game.input(SAVE);
        return game;
    }

    @Test
    void listShowsRowsScrollsFiltersRefreshesAndGoesBack() throws IOException {
        TestGame game = this.gameWithTwoRecipes();
        game.input(LIST);
        String screen = game.show();
        // A row shows the output's display name, its count and the recipe type, and the footer
        // shows the number of rows.
        assertTrue(screen.contains("text 62,95 alpha") && screen.contains("Diamond ×1 · 有序") && screen.contains("显示 2 个配方"));
        // Ingredient icons stack in a column 18 px apart, stone first.
        assertTrue(screen.contains("item 250,101 minecraft:stone") && screen.contains("item 250,119 minecraft:stick"));
        // One row shows at this height: the wheel brings the second one up.
        game.input("scroll 200 120 -1");
        assertTrue(game.show().contains("text 62,95 beta"));

        // The search box is clicked first. command matches beta only through its output's name,
        // Command Block.
        game.input("click 40 45", "type command");
        screen = game.show();
        assertTrue(screen.contains("显示 1 个配方") && screen.contains("text 62,95 beta"));
        // Seven backspaces clear "command" from the search box.
        game.input("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE");

        // Deleting the file directly changes nothing until the refresh button at 300,45 is
        // clicked.
        Files.delete(game.globalRecipe("alpha"));
        assertTrue(game.show().contains("显示 2 个配方"));
        game.input("click 300 45");
        assertTrue(game.show().contains("显示 1 个配方"));

        // The button at 370,220 returns to the editor.
        game.input("click 370 220");
        assertInstanceOf(RecipeEditorScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void editOpensTheEditorFilledAndClosingReturnsToTheList() {
        TestGame game = new TestGame(this.gameDir, true).openEditor();
        // The recipe is set to shapeless with a count of 3 before it is saved, so the refilled
        // editor can be checked for both.
        game.input(TYPE_BUTTON, COUNT_BOX, "key BACKSPACE", "type 3");
        game.saveInEditor("alpha", DIAMOND);
        // Escape closes the editor, K and a tick open a new one, and the list and row edit button
        // are then clicked.
        game.input("key ESCAPE", "key K", "tick", LIST, EDIT_ROW);

        String screen = game.show();
        assertTrue(screen.contains("<alpha>") && screen.contains("[合成方式：无序]") && screen.contains("<3>"));
        // Stone goes back in slot 4, whose point 78,117 draws at 70,109. The output point 164,117
        // draws at 156,109.
        assertTrue(screen.contains("item 70,109 minecraft:stone") && screen.contains("item 156,109 minecraft:diamond"));
        // An editor opened from the list closes back to that list.
        game.input("key ESCAPE");
        assertInstanceOf(SavedRecipeListScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void deleteAsksForASecondClickWithinThreeSecondsThenRefreshesTenTicksLater() {
        TestGame game = new TestGame(this.gameDir, true).openEditor();
        game.saveInEditor("alpha", DIAMOND);
        game.input(LIST, DELETE_ROW);
        // The first click only asks for confirmation, naming the recipe.
        assertTrue(game.show().contains("再次点击“确认”删除：alpha"));
        // After 60 ticks, three seconds at 20 per second, the pending confirmation has expired.
        // The click therefore only asks again and the file stays.
        game.input("tick 60", DELETE_ROW);
        assertTrue(Files.exists(game.globalRecipe("alpha")));

        // This click falls within the window, so the recipe is deleted.
        game.input(DELETE_ROW);
        assertEquals("配方已删除：customrecipes:alpha", game.lastChat());
        assertFalse(Files.exists(game.globalRecipe("alpha")));
        // For nine ticks the list still shows the deleted row, and the tenth tick refreshes it to
        // the empty message.
        game.input("tick 9");
        assertTrue(game.show().contains("text 62,95 alpha"));
        game.input("tick");
        assertTrue(game.show().contains("没有匹配的自定义配方"));
    }
}
