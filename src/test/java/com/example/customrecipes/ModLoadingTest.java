/*
 * Boots the mod through TestGame and checks its wiring. Each payload must be accepted only in its
 * own direction. The K key must open the editor on the next client tick, and Escape must close it.
 */
package com.example.customrecipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customrecipes.client.ClientRecipeCache;
import com.example.customrecipes.client.screen.RecipeEditorScreen;
import com.example.customrecipes.network.payload.DeleteRecipePayload;
import com.example.customrecipes.network.payload.RecipeListPayload;
import com.example.customrecipes.network.payload.RequestRecipeListPayload;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadingTest {
    @TempDir
    Path gameDir;

    @Test
    void loadingRegistersEachPayloadForItsDirection() {
        TestGame game = new TestGame(this.gameDir, true);
        // The request reaches the server, whose RecipeListPayload reply reaches the client's cache.
        ClientRecipeCache.beginLoading();
        PacketDistributor.sendToServer(new RequestRecipeListPayload(1));
        // A single send is enough to clear the loading flag set just above, so the reply reaches
        // the client cache before sendToServer returns here.
        assertFalse(ClientRecipeCache.isLoading());

        // An unknown but well-formed name passes the handler's checks and reaches the delete
        // service, which answers with the namespaced id.
        PacketDistributor.sendToServer(new DeleteRecipePayload("nothing"));
        assertEquals("没有找到配方：customrecipes:nothing", game.lastChat());
        // RecipeListPayload only travels from server to client, so sending it to the server
        // throws.
        assertThrows(UnsupportedOperationException.class, () -> PacketDistributor.sendToServer(new RecipeListPayload(List.of())));
    }

    @Test
    void keyOpensTheEditorWithItsTitleAndClosingLeavesNoScreen() {
        TestGame game = new TestGame(this.gameDir, true);
        // The key press only counts a click, so nothing opens until the tick handler consumes it.
        game.input("key K");
        assertNull(Minecraft.getInstance().screen);
        game.input("tick");
        assertInstanceOf(RecipeEditorScreen.class, Minecraft.getInstance().screen);
        // The title is centered on x 213, half of 427. Its eight characters at 6 px are 48 px
        // wide, so drawing starts at 213 − 24 = 189.
        assertTrue(game.show().contains("text 189,12 自定义配方编辑器"));

        game.input("key ESCAPE");
        // The editor was opened without a parent, so Escape leaves no screen.
        assertNull(Minecraft.getInstance().screen);
    }
}
