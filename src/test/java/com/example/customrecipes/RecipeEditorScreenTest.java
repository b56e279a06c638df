/*
 * Drives the recipe editor with TestGame input lines and checks the screen text it prints. The
 * tests cover the catalog search and wheel scrolling, filling the 3×3 grid and output, the
 * shaped/shapeless toggle with its timed status line, and the client-side checks that stop a save
 * before anything is sent.
 */
package com.example.customrecipes;

import static com.example.customrecipes.TestGame.COUNT_BOX;
import static com.example.customrecipes.TestGame.DIAMOND_SWORD;
import static com.example.customrecipes.TestGame.ENDER_PEARL;
import static com.example.customrecipes.TestGame.NAME_BOX;
import static com.example.customrecipes.TestGame.OUTPUT;
import static com.example.customrecipes.TestGame.SAVE;
import static com.example.customrecipes.TestGame.SEARCH_BOX;
import static com.example.customrecipes.TestGame.STONE;
import static com.example.customrecipes.TestGame.TYPE_BUTTON;
import static com.example.customrecipes.TestGame.catalog;
import static com.example.customrecipes.TestGame.slot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecipeEditorScreenTest {
    @TempDir
    Path gameDir;

    @Test
    void catalogSearchMatchesIdOrNameInAnyCaseAndShowsTooltips() {
        TestGame game = new TestGame(this.gameDir, true).openEditor();
        // The count shows all 12 catalog items while the search box is empty.
        assertTrue(game.show().contains("找到 12 / 12 个物品"));
        // "_s" is only in an id (diamond_sword), "k p" only in a display name (Oak Planks).
        game.input(SEARCH_BOX, "type _S");
        assertTrue(game.show().contains("找到 1 / 12 个物品"));
        // Two backspaces remove "_S" before "K P" is typed.
        game.input("key BACKSPACE", "key BACKSPACE", "type K P");
        String screen = game.show();
        // The single match is drawn in catalog cell 0. catalog(0) is 246,105, and the item is
        // drawn 8 px up and left at 238,97.
        assertTrue(screen.contains("找到 1 / 12 个物品") && screen.contains("item 238,97 minecraft:oak_planks"));
        // Appending X gives "K PX", which matches no id or name.
        game.input("type X");
        assertTrue(game.show().contains("没有匹配的物品"));

        // Four backspaces empty the box, then the mouse hovers over stone. catalog(11) works out
        // to 246 + 4·22 = 334 and 105 + 1·22 = 127, which is where the tooltip appears.
        game.input("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "move " + catalog(STONE));
        assertTrue(game.show().contains("tooltip 334,127 Stone"));
    }

    @Test
    void wheelScrollsTheCatalogOneRowWithinItsRange() {
        // At this height one row of seven items shows.
        TestGame game = new TestGame(this.gameDir, true, 150).openEditor();
        // Only two rows of seven exist, so the second downward scroll is clamped. Cell 0 then
        // holds item 7, iron_ingot, rather than skipping further.
        game.input("scroll 300 100 -1", "scroll 300 100 -1", "move " + catalog(0));
        String screen = game.show();
        assertTrue(screen.contains("item 238,97 minecraft:iron_ingot") && screen.contains("tooltip 246,105 Iron Ingot"));
        // One upward step brings the first row, with cobblestone, back into cell 0.
        game.input("scroll 300 100 1");
        assertTrue(game.show().contains("item 238,97 minecraft:cobblestone"));
    }

    @Test
    void layingOutFillsCopiesClearsClampsAndToggles() throws InterruptedException {
        TestGame game = new TestGame(this.gameDir, true).openEditor();
        // Dragging from the catalog fills slot 0. Dragging from slot 0 to slot 8 copies the item
        // instead of moving it.
        game.drag(catalog(STONE), slot(0));
        game.drag(slot(0), slot(8));
        String screen = game.show();
        // slot(0) is 60,99 and slot(8) is 96,135, and each item is drawn 8 px up and left of those
        // points.
        assertTrue(screen.contains("item 52,91 minecraft:stone") && screen.contains("item 88,127 minecraft:stone"));
        // A click with button 1 on a filled slot clears it.
        game.input("click " + slot(0) + " 1");
        assertFalse(game.show().contains("item 52,91 "));

        game.input(COUNT_BOX, "key BACKSPACE", "type 64");
        game.drag(catalog(ENDER_PEARL), OUTPUT);
        // The count typed as 64 shows as 16 once an ender pearl is the output, so the count is
        // limited by the output item.
        assertTrue(game.show().contains("text 155,150 <16_>"));

        game.input(TYPE_BUTTON);
        screen = game.show();
        assertTrue(screen.contains("[合成方式：无序]") && screen.contains("text 30,184 已切换为无序合成"));
        // The status line is timed by the clock rather than by ticks. After 3.1 s, one tick
        // restores the default hint.
        Thread.sleep(3100);
        game.input("tick");
        assertTrue(game.show().contains("text 30,184 从右侧拖动物品到左侧格子。"));
    }

    @Test
    void clientChecksShowTheirStatusAndSendNothing() {
        TestGame game = new TestGame(this.gameDir, true).openEditor();
        // Chat is cleared here so the final check counts only lines caused by these saves.
        game.chat.clear();
        // The double slash makes "a//b" an invalid recipe id.
        game.input(NAME_BOX, "type a//b", SAVE);
        assertTrue(game.show().contains("text 30,184 配方 ID 不合法"));
        // Three backspaces leave "a", and typing k gives the valid id "ak". The next check to fail
        // is the empty grid.
        game.input(NAME_BOX, "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type k", SAVE);
        assertTrue(game.show().contains("text 30,184 至少需要放入一个合成材料。"));
        game.drag(catalog(STONE), slot(0));
        game.input(SAVE);
        assertTrue(game.show().contains("text 30,184 请先设置输出物品。"));
        game.drag(catalog(DIAMOND_SWORD), OUTPUT);
        // The backspace removes the existing count, leaving "x", which is not an integer.
        game.input(COUNT_BOX, "key BACKSPACE", "type x", SAVE);
        assertTrue(game.show().contains("text 30,184 输出数量必须是整数。"));
        game.input(COUNT_BOX, "key BACKSPACE", "type 2", SAVE);
        // A diamond sword allows only one per result, so 2 is out of range.
        assertTrue(game.show().contains("text 30,184 输出数量必须在 1 到 1 之间。"));

        // None of the refused saves reached the server: no chat line was added and no recipe
        // folder was created.
        assertEquals(0, game.chat.size());
        assertFalse(Files.exists(game.gameDir.resolve("config/customrecipes/recipes")));
    }
}
