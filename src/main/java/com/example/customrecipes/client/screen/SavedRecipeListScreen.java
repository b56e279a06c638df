/*
 * Shows the client's cached custom recipes as scrollable rows, each with its output slot, name and
 * summary, a 3x3 material grid, and edit and delete buttons. Opening the screen or pressing
 * refresh empties the cache and asks the server for the list. Once the reply replaces the cache,
 * the reference check in tick rebuilds the filtered list. Deleting takes two clicks within a short
 * countdown, and a re-request is scheduled a few ticks after the delete payload is sent. The same
 * layout getters drive drawing, tooltips and click hit-testing, so changing a position in one
 * place moves all three together.
 */
package com.example.customrecipes.client.screen;

import com.example.customrecipes.client.ClientRecipeCache;
import com.example.customrecipes.network.payload.DeleteRecipePayload;
import com.example.customrecipes.network.payload.RequestRecipeListPayload;
import com.example.customrecipes.recipe.data.SavedRecipeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SavedRecipeListScreen extends Screen {
    /**
     * Pixel size of one item slot, used both for drawing and for spacing the 3x3 material grid.
     */
    private static final int SLOT_SIZE = 18;
    /**
     * Vertical pitch of a row. Each row's frame stops 4 px short of this to leave a gap, and the
     * material grid (2 + 3 × 18 = 56 px) fits inside the 58 px frame.
     */
    private static final int ROW_HEIGHT = 62;
    private final Screen parentScreen;
    /**
     * The subset of the cache that matches searchText; scrollOffset and every row index refer to
     * this list.
     */
    private final List<SavedRecipeData> filteredRecipes = new ArrayList<>();
    /**
     * The cache list reference that was last filtered, compared by identity in tick to notice when
     * the cache has been swapped.
     */
    private List<SavedRecipeData> lastCacheSnapshot = List.of();
    private EditBox searchBox;
    private String searchText = "";
    private int scrollOffset;
    /**
     * Name of the recipe armed for deletion. It is null when nothing is armed and is matched by
     * name, so the arming survives scrolling and list rebuilds.
     */
    private String deleteConfirmationRecipe;
    private int deleteConfirmationTicks;
    /**
     * Ticks until an automatic re-request of the list; -1 means no refresh is pending.
     */
    private int pendingRefreshTicks = -1;
    private String statusText = "";
    private int statusTicks;

    public SavedRecipeListScreen(Screen parentScreen) {
        super(Component.literal("已添加的自定义配方"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        super.init();
        // The search box starts at x = 30 and grows with the window, but never below 120 px. For
        // example, a width of 400 gives 210 px, ending at 240, clear of the refresh button at
        // width - 145 = 255.
        int searchWidth = Math.max(120, this.width - 190);
        this.searchBox = new EditBox(this.font, 30, 36, searchWidth, 20, Component.literal("搜索配方"));
        this.searchBox.setMaxLength(128);
        this.searchBox.setHint(Component.literal("搜索配方 ID 或物品名称"));
        // Every edit stores the query, jumps back to the first row and re-filters, so the offset
        // never points past a shorter result list.
        this.searchBox.setResponder(value -> {
            this.searchText = value;
            this.scrollOffset = 0;
            this.refreshFilteredRecipes();
        });
        // Refills the box from the stored field, so a re-run of init keeps the query typed
        // earlier.
        this.searchBox.setValue(this.searchText);
        this.addRenderableWidget(this.searchBox);

        this.addRenderableWidget(Button.builder(Component.literal("刷新"), button -> this.requestRecipes())
                .bounds(this.width - 145, 36, 55, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("返回"), button -> this.onClose())
                .bounds(this.width - 90, this.height - 30, 70, 20)
                .build());

        this.requestRecipes();
        this.refreshFilteredRecipes();
    }

    /**
     * Empties the cache and sets its loading flag before sending the request, so the rows show the
     * loading message until the reply replaces the cache.
     */
    private void requestRecipes() {
        ClientRecipeCache.beginLoading();
        PacketDistributor.sendToServer(new RequestRecipeListPayload(1));
        this.refreshFilteredRecipes();
    }

    @Override
    public void tick() {
        super.tick();
        // Counts down the delete arming. At zero the armed name is dropped and the next delete
        // click arms again instead of deleting.
        if (this.deleteConfirmationTicks > 0) {
            this.deleteConfirmationTicks--;
            if (this.deleteConfirmationTicks == 0) {
                this.deleteConfirmationRecipe = null;
            }
        }
        // Once the countdown hits zero, the field goes back to -1 before re-requesting, so the
        // request is sent only once per delete.
        if (this.pendingRefreshTicks > 0) {
            this.pendingRefreshTicks--;
            if (this.pendingRefreshTicks == 0) {
                this.pendingRefreshTicks = -1;
                this.requestRecipes();
            }
        }
        if (this.statusTicks > 0) {
            this.statusTicks--;
            if (this.statusTicks == 0) {
                this.statusText = "";
            }
        }
        // Reference comparison is enough here, because the cache is only ever changed by assigning
        // a new list. This picks up the server reply without the screen being told.
        List<SavedRecipeData> currentRecipes = ClientRecipeCache.getRecipes();
        if (currentRecipes != this.lastCacheSnapshot) {
            this.refreshFilteredRecipes();
        }
    }

    /**
     * Records the snapshot first so tick does not re-filter the same list again. The query is
     * trimmed and lower-cased with Locale.ROOT, and an empty query keeps every recipe. The scroll
     * offset is clamped afterwards because the list may have shrunk.
     */
    private void refreshFilteredRecipes() {
        List<SavedRecipeData> allRecipes = ClientRecipeCache.getRecipes();
        this.lastCacheSnapshot = allRecipes;
        this.filteredRecipes.clear();
        String query = this.searchText.trim().toLowerCase(Locale.ROOT);
        for (SavedRecipeData recipe : allRecipes) {
            if (query.isEmpty() || matchesSearch(recipe, query)) {
                this.filteredRecipes.add(recipe);
            }
        }
        this.clampScrollOffset();
    }

    /**
     * A recipe matches if the query appears in its name, its result item or any ingredient. The
     * checks stop at the first hit.
     */
    private boolean matchesSearch(SavedRecipeData recipe, String query) {
        if (recipe.recipeName().toLowerCase(Locale.ROOT).contains(query)) {
            return true;
        }
        if (matchesItem(recipe.result(), query)) {
            return true;
        }
        for (ResourceLocation ingredientId : recipe.ingredients()) {
            if (matchesItem(ingredientId, query)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the full id text first, so "stone" matches "minecraft:stone". It then checks the
     * item's display name in the client's language. Unknown or air ids can only match by id text.
     */
    private boolean matchesItem(ResourceLocation itemId, String query) {
        if (itemId.toString().toLowerCase(Locale.ROOT).contains(query)) {
            return true;
        }
        ItemStack stack = createItemStack(itemId);
        return !stack.isEmpty() && stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query);
    }

    /**
     * Left empty. render paints its own translucent backdrop with fill instead.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the rows before super.render so the search box and buttons appear above them. The
        // tooltip is drawn last so it sits on top of everything.
        graphics.fill(0, 0, this.width, this.height, 0xE0101010);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 12, 0xFFFFFF);
        this.renderHeaders(graphics);
        this.renderRecipeRows(graphics, mouseX, mouseY);
        graphics.drawString(this.font, Component.literal("显示 " + this.filteredRecipes.size() + " 个配方"), 30, this.height - 26, 0xAAAAAA);
        if (!this.statusText.isEmpty()) {
            graphics.drawString(this.font, Component.literal(this.statusText), 145, this.height - 26, 0xFFCC66);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderHoveredTooltip(graphics, mouseX, mouseY);
    }

    private void renderHeaders(GuiGraphics graphics) {
        graphics.drawString(this.font, Component.literal("输出"), 30, 66, 0xCCCCCC);
        graphics.drawString(this.font, Component.literal("配方 ID / 输出 / 类型"), this.getRecipeTextX(), 66, 0xCCCCCC);
        graphics.drawString(this.font, Component.literal("配方材料"), this.getMaterialsX(), 66, 0xCCCCCC);
        graphics.drawString(this.font, Component.literal("操作"), this.getEditButtonX() + 34, 66, 0xCCCCCC);
    }

    /**
     * The loading message takes precedence over the no-match message, because the cache is empty
     * while a request is outstanding.
     */
    private void renderRecipeRows(GuiGraphics graphics, int mouseX, int mouseY) {
        if (ClientRecipeCache.isLoading()) {
            graphics.drawCenteredString(this.font, Component.literal("正在从服务器读取配方列表……"), this.width / 2, this.getListTop() + 30, 0xAAAAAA);
            return;
        }
        if (this.filteredRecipes.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.literal("没有匹配的自定义配方"), this.width / 2, this.getListTop() + 30, 0xAAAAAA);
            return;
        }

        int visibleRows = this.getVisibleRowCount();
        // Draws at most visibleRows rows starting at scrollOffset and stops early when the
        // filtered list runs out.
        for (int visibleIndex = 0; visibleIndex < visibleRows; visibleIndex++) {
            int recipeIndex = this.scrollOffset + visibleIndex;
            if (recipeIndex >= this.filteredRecipes.size()) {
                break;
            }
            int rowY = this.getListTop() + visibleIndex * ROW_HEIGHT;
            this.renderRecipeRow(graphics, this.filteredRecipes.get(recipeIndex), rowY, mouseX, mouseY);
        }
        this.renderScrollbar(graphics);
    }

    private void renderRecipeRow(GuiGraphics graphics, SavedRecipeData recipe, int rowY, int mouseX, int mouseY) {
        // Two nested fills give each row a 1 px lighter border around a darker body.
        graphics.fill(20, rowY, this.width - 20, rowY + ROW_HEIGHT - 4, 0xFF292929);
        graphics.fill(21, rowY + 1, this.width - 21, rowY + ROW_HEIGHT - 5, 0xFF1D1D1D);

        ItemStack resultStack = createItemStack(recipe.result());
        drawSlot(graphics, 30, rowY + 20, isMouseInside(mouseX, mouseY, 30, rowY + 20, SLOT_SIZE, SLOT_SIZE));
        if (!resultStack.isEmpty()) {
            graphics.renderItem(resultStack, 31, rowY + 21);
        }

        // Text may use the space between the text column and the material grid, minus a 10 px
        // margin, but no less than 20 px. At width 400 the grid starts at 204, giving 204 - 62 -
        // 10 = 132 px.
        int textWidth = Math.max(20, this.getMaterialsX() - this.getRecipeTextX() - 10);
        graphics.drawString(this.font, Component.literal(this.trimText(recipe.recipeName(), textWidth)), this.getRecipeTextX(), rowY + 15, 0xFFFFFF);
        // An output id that is not a registered item, or is air, falls back to its raw id text.
        String resultName = resultStack.isEmpty() ? recipe.result().toString() : resultStack.getHoverName().getString();
        String resultSummary = resultName + " ×" + recipe.outputCount() + " · " + (recipe.shapeless() ? "无序" : "有序");
        graphics.drawString(this.font, Component.literal(this.trimText(resultSummary, textWidth)), this.getRecipeTextX(), rowY + 34, 0xAAAAAA);

        // Fills the 3x3 grid row by row: column is index % 3 and row is index / 3. For example,
        // index 5 lands at materialsX + 36, rowY + 20. This expects ingredients() to hold at least
        // nine entries, or get throws IndexOutOfBoundsException.
        for (int index = 0; index < 9; index++) {
            int slotX = this.getMaterialsX() + (index % 3) * SLOT_SIZE;
            int slotY = rowY + 2 + (index / 3) * SLOT_SIZE;
            boolean hovered = isMouseInside(mouseX, mouseY, slotX, slotY, SLOT_SIZE, SLOT_SIZE);
            drawSlot(graphics, slotX, slotY, hovered);
            ItemStack ingredientStack = createItemStack(recipe.ingredients().get(index));
            if (!ingredientStack.isEmpty()) {
                graphics.renderItem(ingredientStack, slotX + 1, slotY + 1);
            }
        }

        // Edit and delete are painted by hand, not built as widgets. mouseClicked tests the same
        // rectangles (48×20 and 56×20 at rowY + 19), so both must change together.
        boolean editHovered = isMouseInside(mouseX, mouseY, this.getEditButtonX(), rowY + 19, 48, 20);
        graphics.fill(this.getEditButtonX(), rowY + 19, this.getEditButtonX() + 48, rowY + 39, editHovered ? 0xFF777777 : 0xFF555555);
        graphics.fill(this.getEditButtonX() + 1, rowY + 20, this.getEditButtonX() + 47, rowY + 38, 0xFF333333);
        graphics.drawCenteredString(this.font, Component.literal("编辑"), this.getEditButtonX() + 24, rowY + 25, 0xFFFFFF);

        // The delete button switches to its confirm label and darker fill only for the armed
        // recipe, and only while the countdown is running.
        boolean waitingForConfirmation = recipe.recipeName().equals(this.deleteConfirmationRecipe) && this.deleteConfirmationTicks > 0;
        boolean deleteHovered = isMouseInside(mouseX, mouseY, this.getDeleteButtonX(), rowY + 19, 56, 20);
        graphics.fill(this.getDeleteButtonX(), rowY + 19, this.getDeleteButtonX() + 56, rowY + 39, deleteHovered ? 0xFF8A4848 : 0xFF653838);
        graphics.fill(this.getDeleteButtonX() + 1, rowY + 20, this.getDeleteButtonX() + 55, rowY + 38, waitingForConfirmation ? 0xFF6A2222 : 0xFF432828);
        graphics.drawCenteredString(this.font, Component.literal(waitingForConfirmation ? "确认" : "删除"), this.getDeleteButtonX() + 28, rowY + 25, 0xFFFFFF);
    }

    private void renderScrollbar(GuiGraphics graphics) {
        int maxScroll = this.getMaxScrollOffset();
        // No scrollbar is drawn when everything fits. This also keeps maxScroll and the filtered
        // list size positive for the divisions below.
        if (maxScroll <= 0) {
            return;
        }
        int trackX = this.width - 15;
        int trackTop = this.getListTop();
        int trackBottom = this.getListBottom();
        int trackHeight = trackBottom - trackTop;
        graphics.fill(trackX, trackTop, trackX + 5, trackBottom, 0xFF111111);
        int visibleRows = this.getVisibleRowCount();
        // The thumb is sized in proportion to the visible rows, with a minimum of 16 px. For
        // example, height 300 gives a 180 px track. With 2 visible rows and 10 recipes the thumb
        // is 36 px, and at offset 4 of a maximum of 8 it sits at 80 + 144 × 4 / 8 = 152.
        int thumbHeight = Math.max(16, trackHeight * visibleRows / this.filteredRecipes.size());
        int thumbTravel = trackHeight - thumbHeight;
        int thumbY = trackTop + thumbTravel * this.scrollOffset / maxScroll;
        graphics.fill(trackX, thumbY, trackX + 5, thumbY + thumbHeight, 0xFFAAAAAA);
    }

    /**
     * Repeats the row and slot geometry of renderRecipeRow to find the hovered slot. It returns at
     * the first hit, even on an empty slot, since the slots never overlap.
     */
    private void renderHoveredTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        int visibleRows = this.getVisibleRowCount();
        for (int visibleIndex = 0; visibleIndex < visibleRows; visibleIndex++) {
            int recipeIndex = this.scrollOffset + visibleIndex;
            if (recipeIndex >= this.filteredRecipes.size()) {
                return;
            }
            SavedRecipeData recipe = this.filteredRecipes.get(recipeIndex);
            int rowY = this.getListTop() + visibleIndex * ROW_HEIGHT;
            if (isMouseInside(mouseX, mouseY, 30, rowY + 20, SLOT_SIZE, SLOT_SIZE)) {
                ItemStack resultStack = createItemStack(recipe.result());
                if (!resultStack.isEmpty()) {
                    graphics.renderTooltip(this.font, resultStack, mouseX, mouseY);
                }
                return;
            }
            for (int index = 0; index < 9; index++) {
                int slotX = this.getMaterialsX() + (index % 3) * SLOT_SIZE;
                int slotY = rowY + 2 + (index / 3) * SLOT_SIZE;
                if (isMouseInside(mouseX, mouseY, slotX, slotY, SLOT_SIZE, SLOT_SIZE)) {
                    ItemStack ingredientStack = createItemStack(recipe.ingredients().get(index));
                    if (!ingredientStack.isEmpty()) {
                        graphics.renderTooltip(this.font, ingredientStack, mouseX, mouseY);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so the search box and buttons are not also treated as row
        // clicks.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (button != 0 || mouseY < this.getListTop() || mouseY >= this.getListBottom()) {
            return false;
        }
        // Maps the click to a row from the list top. For example, y = 200 gives (200 - 80) / 62 =
        // 1. The visible-count check then rejects the strip below the last full row, such as y =
        // 230 at height 300, where index 2 is not below 2 visible rows.
        int visibleIndex = ((int) mouseY - this.getListTop()) / ROW_HEIGHT;
        int recipeIndex = this.scrollOffset + visibleIndex;
        if (visibleIndex >= this.getVisibleRowCount() || recipeIndex < 0 || recipeIndex >= this.filteredRecipes.size()) {
            return false;
        }

        int rowY = this.getListTop() + visibleIndex * ROW_HEIGHT;
        SavedRecipeData selectedRecipe = this.filteredRecipes.get(recipeIndex);
        // The first click arms this recipe for 60 ticks and shows a prompt. A second click while
        // armed sends the delete by recipe name, disarms, and schedules a re-request 10 ticks
        // later so the list reflects the server's change.
        if (isMouseInside(mouseX, mouseY, this.getDeleteButtonX(), rowY + 19, 56, 20)) {
            boolean confirmed = selectedRecipe.recipeName().equals(this.deleteConfirmationRecipe) && this.deleteConfirmationTicks > 0;
            if (!confirmed) {
                this.deleteConfirmationRecipe = selectedRecipe.recipeName();
                this.deleteConfirmationTicks = 60;
                this.statusText = "再次点击“确认”删除：" + selectedRecipe.recipeName();
                this.statusTicks = 60;
                return true;
            }
            PacketDistributor.sendToServer(new DeleteRecipePayload(selectedRecipe.recipeName()));
            this.deleteConfirmationRecipe = null;
            this.deleteConfirmationTicks = 0;
            this.statusText = "已发送删除请求：" + selectedRecipe.recipeName();
            this.statusTicks = 60;
            this.pendingRefreshTicks = 10;
            return true;
        }

        // Opens the editor with this screen as its parent, so leaving the editor can come back
        // here.
        if (isMouseInside(mouseX, mouseY, this.getEditButtonX(), rowY + 19, 48, 20)) {
            if (this.minecraft != null) {
                this.minecraft.setScreen(new RecipeEditorScreen(this, selectedRecipe));
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Inside the list area, each scroll event moves exactly one row whatever its magnitude,
        // then clamps. Elsewhere the event goes to the default handling.
        if (mouseY >= this.getListTop() && mouseY < this.getListBottom()) {
            if (scrollY > 0.0) {
                this.scrollOffset--;
            } else if (scrollY < 0.0) {
                this.scrollOffset++;
            }
            this.clampScrollOffset();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void clampScrollOffset() {
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, this.getMaxScrollOffset()));
    }

    private int getListTop() {
        return 80;
    }

    private int getListBottom() {
        return this.height - 40;
    }

    /**
     * At least one row, even when the window is too short for a full row between 80 and height -
     * 40. For example, height 300 gives (260 - 80) / 62 = 2 rows.
     */
    private int getVisibleRowCount() {
        return Math.max(1, (this.getListBottom() - this.getListTop()) / ROW_HEIGHT);
    }

    /**
     * The largest offset that still fills the view. For example, 10 recipes with 2 visible rows
     * gives 8, and fewer recipes than rows gives 0.
     */
    private int getMaxScrollOffset() {
        return Math.max(0, this.filteredRecipes.size() - this.getVisibleRowCount());
    }

    private int getRecipeTextX() {
        return 62;
    }

    private int getEditButtonX() {
        return this.width - 132;
    }

    private int getDeleteButtonX() {
        return this.width - 76;
    }

    /**
     * The material grid sits 10 px left of the edit button and is three slots wide. At width 400
     * that puts it at 400 - 132 - 54 - 10 = 204.
     */
    private int getMaterialsX() {
        return this.getEditButtonX() - (SLOT_SIZE * 3) - 10;
    }

    /**
     * Removes one character at a time until the text plus "..." fits the width. If even "..."
     * alone is too wide, the loop empties the text and only "..." is returned.
     */
    private String trimText(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        while (!text.isEmpty() && this.font.width(text + ellipsis) > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + ellipsis;
    }

    /**
     * Unregistered ids and air both yield ItemStack.EMPTY. Callers read that as "draw nothing" or
     * fall back to the id text.
     */
    private static ItemStack createItemStack(ResourceLocation itemId) {
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(itemId);
        return item == null || item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    /**
     * Three nested fills: an outer border that turns yellow when highlighted, a dark ring, and a
     * grey interior.
     */
    private static void drawSlot(GuiGraphics graphics, int x, int y, boolean highlighted) {
        graphics.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, highlighted ? 0xFFFFFF55 : 0xFF8B8B8B);
        graphics.fill(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0xFF373737);
        graphics.fill(x + 2, y + 2, x + SLOT_SIZE - 2, y + SLOT_SIZE - 2, 0xFF666666);
    }

    private static boolean isMouseInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The right and bottom edges are excluded, so the shared edge of two adjacent 18 px slots
        // counts for only one of them.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            // Returns to the screen that opened this one instead of closing all screens.
            this.minecraft.setScreen(this.parentScreen);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the list is open.
        return false;
    }
}
