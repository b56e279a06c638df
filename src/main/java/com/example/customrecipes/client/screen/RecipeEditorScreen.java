/*
 * Client-side editor for a 3x3 crafting recipe: the player drags items from a searchable catalog
 * of every registered item onto nine input slots and one output slot, then sends the recipe to the
 * server or asks it to delete one by ID. Edited state lives in plain fields, and the text boxes
 * only mirror them through responders, so init can rebuild every widget after a resize without
 * losing input. All coordinates come from small getters derived from width and height, so drawing,
 * hit-testing and widget placement always agree. Status text is shown for three seconds by
 * showTemporaryStatus and restored in tick.
 */
package com.example.customrecipes.client.screen;

import com.example.customrecipes.network.payload.DeleteRecipePayload;
import com.example.customrecipes.network.payload.SaveRecipePayload;
import com.example.customrecipes.recipe.data.SavedRecipeData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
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

/**
 * 自定义配方编辑界面。
 *
 * 这个界面只在客户端使用，主要负责三件事：
 * 1. 显示配方输入区和输出区。
 * 2. 显示可检索的物品目录。
 * 3. 把最终配方数据通过网络数据包发给服务器保存。
 */
public final class RecipeEditorScreen extends Screen {
    /**
     * Each slot is drawn as an 18x18 square with the 16x16 item icon offset by one pixel.
     */
    private static final int SLOT_SIZE = 18;
    /**
     * Catalog cells are 4 pixels wider than a slot, leaving a gap between cells that is not
     * clickable.
     */
    private static final int CATALOG_CELL_SIZE = 22;
    /**
     * Milliseconds, compared against Util.getMillis() in tick.
     */
    private static final long STATUS_MESSAGE_DURATION = 3000L;
    private static final Component DEFAULT_STATUS_MESSAGE = Component.literal("从右侧拖动物品到左侧格子。");

    // 左上角的输入槽位，总共 3x3，固定显示为九宫格。
    private final ItemStack[] ingredientSlots = new ItemStack[9];

    // 右上角的输出槽位，只保存当前合成结果。
    private ItemStack outputStack = ItemStack.EMPTY;

    // 当前正在拖动的物品。拖动期间只显示跟随鼠标的预览图标，不会立即修改格子。
    private ItemStack draggedStack = ItemStack.EMPTY;

    // 界面创建时一次性收集到的全部物品，后续搜索始终基于这份列表过滤。
    private final List<ItemStack> allItems = new ArrayList<>();

    // 当前搜索结果。它会随着搜索框内容变化而刷新。
    private final List<ItemStack> filteredItems = new ArrayList<>();

    // 右侧搜索框控件。
    private EditBox searchBox;

    // 搜索框里的实时文本。
    private String searchText = "";

    // 左侧配方名称输入框控件。
    private EditBox recipeNameBox;

    // 保存用户正在输入的配方名称。
    private String recipeNameText = "";

    // 左侧输出数量输入框控件。
    private EditBox outputCountBox;

    // 输出数量输入框里的文本内容，最终会在发包时转换成整数。
    private String outputCountText = "1";

    // 有序/无序切换按钮，以及当前配方是否按无序方式匹配。
    private Button recipeTypeButton;
    /**
     * Sent with the save payload and toggled only by the type button.
     */
    private boolean shapeless = false;

    // 目录滚动位置。这里按“行”滚动，更适合网格布局。
    private int catalogScrollRow = 0;

    // 底部状态文字，用来提示当前动作结果。
    private Component statusMessage = DEFAULT_STATUS_MESSAGE;

    // 临时状态消息的过期时间，-1 表示当前没有临时消息。
    private long statusMessageExpireTime = -1L;

    /**
     * With no parent, onClose passes null to setScreen.
     */
    public RecipeEditorScreen() {
        this(null, null);
    }

    /**
     * Runs before init, so the widgets do not exist yet; any loaded recipe only fills the backing
     * fields, and init later copies them into the boxes.
     */
    public RecipeEditorScreen(Screen parentScreen, SavedRecipeData initialRecipe) {
        super(Component.translatable("screen.customrecipes.recipe_editor"));
        this.parentScreen = parentScreen;

        // 初始化输入槽位，避免后续判空时出现空引用。
        for (int index = 0; index < this.ingredientSlots.length; index++) {
            // ItemStack.EMPTY is used instead of null, so every later loop can call isEmpty()
            // directly.
            this.ingredientSlots[index] = ItemStack.EMPTY;
        }

        // 先把全物品库收集好，后续界面大小变化时只需要重新布局，不需要重新扫描注册表。
        this.loadAllItems();

        // 如果传入了已保存的配方，就在这里把编辑器预填好。
        if (initialRecipe != null) {
            // Called after loadAllItems, but the two are independent; only the slot, output, count
            // and type fields change.
            this.loadSavedRecipe(initialRecipe);
        }
    }

    /**
     * Left empty so that render can paint its own full-screen fill without a second background
     * underneath.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // 不绘制原版默认背景，自定义背景在 render(...) 中手动绘制。
    }

    /**
     * This runs again on every resize, so each box gets its value back from the matching field.
     * The responder is set before setValue, so restoring the value also writes it back into the
     * same field.
     */
    @Override
    protected void init() {
        super.init();

        // 创建左上角的配方名称输入框。
        this.recipeNameBox = new EditBox(this.font, 30, this.getInputBoxY(), this.getLeftInputWidth(), 20,
            Component.literal("配方 ID"));
        this.recipeNameBox.setMaxLength(64);
        this.recipeNameBox.setHint(Component.literal("配方 ID，例如 command_block_recipe"));
        // The responder keeps recipeNameText equal to the box text, and save and delete read only
        // that field.
        this.recipeNameBox.setResponder(value -> this.recipeNameText = value);
        this.recipeNameBox.setValue(this.recipeNameText);
        this.addRenderableWidget(this.recipeNameBox);

        // 创建无序/有序切换按钮。
        this.recipeTypeButton = Button.builder(this.getRecipeTypeButtonText(), button -> {
            // The flag flips first, then the label is rebuilt from it, so the button text always
            // matches the current mode.
            this.shapeless = !this.shapeless;
            button.setMessage(this.getRecipeTypeButtonText());
            this.showTemporaryStatus(Component.literal(this.shapeless
                ? "已切换为无序合成，材料位置将被忽略。"
                : "已切换为有序合成，材料位置必须匹配。"));
        }).bounds(30, this.getRecipeOptionsY(), this.getRecipeTypeButtonWidth(), 20).build();
        this.addRenderableWidget(this.recipeTypeButton);

        // 创建输出数量输入框，与切换按钮位于同一行。
        this.outputCountBox = new EditBox(this.font, this.getOutputCountBoxX(), this.getRecipeOptionsY(),
            this.getOutputCountBoxWidth(), 20, Component.literal("输出数量"));
        this.outputCountBox.setMaxLength(4);
        this.outputCountBox.setResponder(value -> this.outputCountText = value);
        this.outputCountBox.setValue(this.outputCountText);
        this.addRenderableWidget(this.outputCountBox);

        this.searchBox = new EditBox(this.font, this.getCatalogStartX(), this.getInputBoxY(), this.getSearchBoxWidth(), 20,
            Component.literal("搜索物品"));
        this.searchBox.setMaxLength(128);
        this.searchBox.setHint(Component.literal("物品名称或 modid:item_id"));
        // Resetting the scroll to row 0 before filtering means a new query always starts at the
        // top of the results.
        this.searchBox.setResponder(value -> {
            // 搜索框内容变化时会立刻回调这里，然后同步刷新目录。
            this.searchText = value;
            this.catalogScrollRow = 0;
            this.refreshFilteredItems();
        });
        this.searchBox.setValue(this.searchText);
        this.addRenderableWidget(this.searchBox);

        // 在左侧面板创建保存和删除按钮。
        int actionButtonGap = 6;
        // The save and delete buttons split the left input width in two with a 6-pixel gap; for
        // example, a width of 379 gives two buttons of 186 each.
        int actionButtonWidth = (this.getLeftInputWidth() - actionButtonGap) / 2;
        this.addRenderableWidget(Button.builder(Component.literal("保存配方"), button -> this.sendRecipeToServer())
            .bounds(30, this.getSaveButtonY(), actionButtonWidth, 20)
            .build());
        this.addRenderableWidget(Button.builder(Component.literal("删除配方"), button -> this.deleteRecipeFromServer())
            .bounds(30 + actionButtonWidth + actionButtonGap, this.getSaveButtonY(), actionButtonWidth, 20)
            .build());

        // This screen is passed as the parent so that the list screen can come back to it.
        this.addRenderableWidget(Button.builder(Component.literal("已添加的配方"), button -> {
            if (this.minecraft != null) {
                this.minecraft.setScreen(new SavedRecipeListScreen(this));
            }
        }).bounds(20, this.height - 30, 120, 20).build());

        // 底部放一个关闭按钮，方便用户直接退出编辑界面。
        this.addRenderableWidget(Button.builder(Component.literal("关闭"), button -> this.onClose())
            .bounds(this.width - 100, this.height - 30, 80, 20)
            .build());
    }

    /**
     * Drawing order matters: panels first, then slots and catalog, then widgets through
     * super.render, and the drag icon or tooltip last, so those two appear above every widget.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // 先画整屏的半透明底板，再在上面绘制左右两块内容区域。
        guiGraphics.fill(0, 0, this.width, this.height, 0xE0101010);
        guiGraphics.fill(this.getLeftPanelLeft(), this.getPanelTop(), this.getLeftPanelRight(), this.getPanelBottom(), 0xFF2B2B2B);
        guiGraphics.fill(this.getRightPanelLeft(), this.getPanelTop(), this.getRightPanelRight(), this.getPanelBottom(), 0xFF242424);

        // 标题与区域说明，帮助用户知道这里两边分别有什么功能。
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 12, 0xFFFFFF);
        guiGraphics.drawString(this.font, Component.literal("配方编辑区"), this.getLeftPanelLeft() + 10, this.getPanelTop() + 10, 0xFFFFFF);
        guiGraphics.drawString(this.font, Component.literal("物品检索区"), this.getRightPanelLeft() + 10, this.getPanelTop() + 10, 0xFFFFFF);

        // Slot and catalog rendering only read state, and every hit area comes from the same
        // getters that the mouse handlers use.
        this.renderRecipeSlots(guiGraphics, mouseX, mouseY);
        this.renderCatalog(guiGraphics, mouseX, mouseY);

        // 状态栏用来显示“已清空 / 已设置 / 当前拖动中的物品”等信息。
        guiGraphics.drawString(this.font, this.getVisibleStatusMessage(), 30, this.getStatusMessageY(), 0xDDDD55);

        // 最后把 Minecraft 自带的 UI 组件一并画出来。
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // 拖动物品时，在鼠标指针所在位置补画一个物品图标。
        if (!this.draggedStack.isEmpty()) {
            // The offset of -8 centres the 16x16 icon on the cursor. Tooltips are skipped while
            // dragging so they do not cover the icon.
            guiGraphics.renderItem(this.draggedStack, mouseX - 8, mouseY - 8);
        } else {
            this.renderHoveredTooltip(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * Draws the nine input slots in row-major order, then the arrow, the output slot, its count
     * overlay and the hint lines.
     */
    private void renderRecipeSlots(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        for (int index = 0; index < this.ingredientSlots.length; index++) {
            int slotX = this.getIngredientSlotX(index);
            int slotY = this.getIngredientSlotY(index);
            // Slots are highlighted only while an item is being dragged, to mark the slot where it
            // would land.
            boolean hovered = !this.draggedStack.isEmpty() && isMouseInside(mouseX, mouseY, slotX, slotY, SLOT_SIZE, SLOT_SIZE);
            drawSlot(guiGraphics, slotX, slotY, hovered);

            // 如果该格子已经放入物品，就在槽位内部把物品画出来。
            ItemStack stack = this.ingredientSlots[index];
            if (!stack.isEmpty()) {
                guiGraphics.renderItem(stack, slotX + 1, slotY + 1);
            }
        }

        // 在输入区和输出区之间画一个箭头，直观表达“把材料变成输出”的关系。
        int arrowX = this.getGridStartX() + 3 * SLOT_SIZE + 20;
        int arrowY = this.getGridStartY() + SLOT_SIZE;
        guiGraphics.drawString(this.font, Component.literal("→"), arrowX, arrowY + 5, 0xFFFFFF);

        boolean outputHovered = !this.draggedStack.isEmpty() && isMouseInside(mouseX, mouseY, this.getOutputSlotX(), this.getOutputSlotY(), SLOT_SIZE, SLOT_SIZE);
        drawSlot(guiGraphics, this.getOutputSlotX(), this.getOutputSlotY(), outputHovered);
        if (!this.outputStack.isEmpty()) {
            guiGraphics.renderItem(this.outputStack, this.getOutputSlotX() + 1, this.getOutputSlotY() + 1);
        }

        guiGraphics.drawString(this.font, Component.literal("输出"), this.getOutputSlotX() - 2, this.getOutputSlotY() + 24, 0xCCCCCC);

        int previewCount = this.getOutputCountPreview();
        // A count of 1 is not drawn, the same way a single item shows no number. The text is
        // right-aligned to the slot edge using the font width.
        if (!this.outputStack.isEmpty() && previewCount > 1) {
            String countText = String.valueOf(previewCount);
            guiGraphics.drawString(this.font, Component.literal(countText),
                this.getOutputSlotX() + SLOT_SIZE - this.font.width(countText),
                this.getOutputSlotY() + SLOT_SIZE - 8,
                0xFFFFFF);
        }
        guiGraphics.drawString(this.font, Component.literal("×"), this.getOutputCountBoxX() - 14, this.getRecipeOptionsY() + 6,
            0xCCCCCC);

        // In the compact layout the hint lines are hidden, because getHintY there overlaps the
        // options row.
        if (!this.isCompactLayout()) {
            int hintY = this.getHintY();
            guiGraphics.drawString(this.font, Component.literal("拖动物品到格子中进行设置"), 30, hintY, 0xAAAAAA);
            guiGraphics.drawString(this.font, Component.literal("右键格子可以清空物品"), 30, hintY + 14, 0xAAAAAA);
        }
    }

    /**
     * Only one screenful of cells is drawn: columns times visible rows, starting at the first item
     * of the scrolled row, and the loop stops early when the filtered list runs out.
     */
    private void renderCatalog(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int columns = this.getCatalogColumns();
        int visibleRows = this.getCatalogVisibleRows();
        // For example, with 16 columns and the scroll at row 3, drawing starts at item index 48.
        int startIndex = this.catalogScrollRow * columns;
        int visibleSlots = columns * visibleRows;

        // 只绘制“当前可视范围”内的格子，避免一次性渲染完整目录。
        for (int offset = 0; offset < visibleSlots; offset++) {
            int itemIndex = startIndex + offset;
            if (itemIndex >= this.filteredItems.size()) {
                break;
            }

            // Offset 17 with 16 columns maps to column 1, row 1 of the visible grid.
            int column = offset % columns;
            int row = offset / columns;
            int itemX = this.getCatalogStartX() + column * CATALOG_CELL_SIZE;
            int itemY = this.getCatalogStartY() + row * CATALOG_CELL_SIZE;

            boolean hovered = isMouseInside(mouseX, mouseY, itemX, itemY, SLOT_SIZE, SLOT_SIZE);
            drawSlot(guiGraphics, itemX, itemY, hovered);
            guiGraphics.renderItem(this.filteredItems.get(itemIndex), itemX + 1, itemY + 1);
        }

        // 在目录上方显示命中数量，帮助用户理解当前搜索结果规模。
        guiGraphics.drawString(this.font,
            Component.literal("找到 " + this.filteredItems.size() + " / " + this.allItems.size() + " 个物品"),
            this.getCatalogStartX(), this.getCatalogCountY(), 0xAAAAAA);

        if (this.filteredItems.isEmpty()) {
            guiGraphics.drawCenteredString(this.font, Component.literal("没有匹配的物品"),
                (this.getCatalogStartX() + this.getRightPanelRight()) / 2, this.getCatalogStartY() + 40, 0xAAAAAA);
        }

        this.renderScrollbar(guiGraphics);
    }

    /**
     * The scrollbar is hidden when every filtered row fits in the view.
     */
    private void renderScrollbar(GuiGraphics guiGraphics) {
        int maxScrollRow = this.getMaxScrollRow();
        if (maxScrollRow <= 0) {
            return;
        }

        int trackX = this.getRightPanelRight() - 10;
        int trackTop = this.getCatalogStartY();
        int trackBottom = this.getPanelBottom() - 8;
        int trackHeight = trackBottom - trackTop;
        guiGraphics.fill(trackX, trackTop, trackX + 5, trackBottom, 0xFF111111);

        int totalRows = this.getCatalogTotalRows();
        int visibleRows = this.getCatalogVisibleRows();
        // For example, a 200-pixel track with 8 visible rows out of 40 gives a 40-pixel thumb,
        // never shorter than 16. It then moves over the remaining 160 pixels.
        int thumbHeight = Math.max(16, trackHeight * visibleRows / totalRows);
        int thumbTravel = trackHeight - thumbHeight;
        // Continuing the example, maxScrollRow is 32, so at row 16 the thumb sits 80 pixels below
        // the top of the track.
        int thumbY = trackTop + (thumbTravel * this.catalogScrollRow / maxScrollRow);
        guiGraphics.fill(trackX, thumbY, trackX + 5, thumbY + thumbHeight, 0xFFAAAAAA);
    }

    /**
     * Widgets get the click first. After that, a right click clears a slot and a left click starts
     * a drag from the catalog, an input slot or the output slot, checked in that order.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Letting super handle the click first gives the text boxes and buttons priority over the
        // slots behind them.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        // 右键输入格子时清空该格子。
        if (button == 1) {
            // A right click that hits no slot falls through to the left-button check below and
            // returns false.
            for (int index = 0; index < this.ingredientSlots.length; index++) {
                if (isMouseInside(mouseX, mouseY, this.getIngredientSlotX(index), this.getIngredientSlotY(index), SLOT_SIZE, SLOT_SIZE)) {
                    this.ingredientSlots[index] = ItemStack.EMPTY;
                    this.showTemporaryStatus(Component.literal("已清空输入格 " + (index + 1) + "。"));
                    return true;
                }
            }

            // 右键输出格时同样允许清空，方便用户重新设置目标产物。
            if (isMouseInside(mouseX, mouseY, this.getOutputSlotX(), this.getOutputSlotY(), SLOT_SIZE, SLOT_SIZE)) {
                this.outputStack = ItemStack.EMPTY;
                // Clearing the output also resets the count to 1, because the count limit depends
                // on the output item.
                this.setOutputCountText(1);
                this.showTemporaryStatus(Component.literal("已清空输出格。"));
                return true;
            }
        }

        // 下面开始只处理左键拖动相关逻辑。
        if (button != 0) {
            return false;
        }

        // getCatalogIndexAt returns -1 for gaps, off-grid points and empty cells, so this range
        // check is the only test needed.
        int catalogIndex = this.getCatalogIndexAt(mouseX, mouseY);
        if (catalogIndex >= 0 && catalogIndex < this.filteredItems.size()) {
            // 左键按下目录物品，开始从右侧“拖出来”。
            this.beginDragging(this.filteredItems.get(catalogIndex));
            return true;
        }

        // 用户也可以重新拖动已经放进配方槽位的物品。
        for (int index = 0; index < this.ingredientSlots.length; index++) {
            ItemStack stack = this.ingredientSlots[index];
            if (!stack.isEmpty() && isMouseInside(mouseX, mouseY, this.getIngredientSlotX(index), this.getIngredientSlotY(index), SLOT_SIZE, SLOT_SIZE)) {
                // Dragging from a slot leaves that slot unchanged, so dropping somewhere else
                // copies the item rather than moving it.
                this.beginDragging(stack);
                return true;
            }
        }

        if (!this.outputStack.isEmpty() && isMouseInside(mouseX, mouseY, this.getOutputSlotX(), this.getOutputSlotY(), SLOT_SIZE, SLOT_SIZE)) {
            this.beginDragging(this.outputStack);
            return true;
        }

        return false;
    }

    /**
     * Returning true here swallows the drag events while an item is carried, so a text box under
     * the cursor does not start selecting text.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // 只有正在拖动物品时才拦截左键拖动，其余情况交给 EditBox 等控件处理文字选区。
        if (button == 0 && !this.draggedStack.isEmpty()) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * The drop happens on release, not during the drag. Only a left-button release with a carried
     * item is handled here; other releases go to super.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && !this.draggedStack.isEmpty()) {
            // 松开鼠标时把当前拖动物品丢进命中的格子。
            boolean dropped = this.placeDraggedItem(mouseX, mouseY);
            if (!dropped) {
                this.showTemporaryStatus(Component.literal("未放入格子，已取消拖动。"));
            }

            // 无论是否放成功，松开后都必须清空拖动态，避免图标一直粘在鼠标上。
            this.draggedStack = ItemStack.EMPTY;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * The hit area is the whole right panel, including the search box and count line, not just the
     * cell grid.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // 鼠标悬停在右侧目录区域时，滚轮改为滚动目录。
        if (isMouseInside(mouseX, mouseY, this.getRightPanelLeft(), this.getPanelTop(), this.getRightPanelRight() - this.getRightPanelLeft(), this.getPanelBottom() - this.getPanelTop())) {
            // Scrolling up moves one row toward the start. The clamp afterwards keeps the row
            // between 0 and getMaxScrollRow.
            if (scrollY > 0) {
                this.catalogScrollRow--;
            } else if (scrollY < 0) {
                this.catalogScrollRow++;
            }
            this.clampCatalogScroll();
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * The status line shows the item's display name followed by its registry ID in brackets.
     */
    private void beginDragging(ItemStack sourceStack) {
        // 拖动期间只预览 1 个物品。
        this.draggedStack = sourceStack.copy();
        this.draggedStack.setCount(1);

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(sourceStack.getItem());
        this.showTemporaryStatus(Component.literal("正在拖动：").append(sourceStack.getHoverName()).append(Component.literal(" [" + itemId + "]")));
    }

    /**
     * Input slots are tested before the output slot. Every placed stack is a fresh copy with a
     * count of 1, so a slot never holds the dragged object itself.
     */
    private boolean placeDraggedItem(double mouseX, double mouseY) {
        // 先尝试放到 3x3 输入格子中。
        for (int index = 0; index < this.ingredientSlots.length; index++) {
            if (isMouseInside(mouseX, mouseY, this.getIngredientSlotX(index), this.getIngredientSlotY(index), SLOT_SIZE, SLOT_SIZE)) {
                ItemStack placedStack = this.draggedStack.copy();
                placedStack.setCount(1);
                this.ingredientSlots[index] = placedStack;
                this.showTemporaryStatus(Component.literal("已设置输入格 " + (index + 1) + "：").append(placedStack.getHoverName()));
                return true;
            }
        }

        // 如果没有命中输入格，再检查是否命中了输出格。
        if (isMouseInside(mouseX, mouseY, this.getOutputSlotX(), this.getOutputSlotY(), SLOT_SIZE, SLOT_SIZE)) {
            ItemStack placedStack = this.draggedStack.copy();
            placedStack.setCount(1);
            this.outputStack = placedStack;
            // A new output item can have a smaller stack limit, so the typed count is lowered to
            // fit; for example, 64 becomes 16 for an item that stacks to 16.
            this.clampOutputCountToOutputItem();
            this.showTemporaryStatus(Component.literal("已设置输出物品：").append(placedStack.getHoverName()));
            return true;
        }

        return false;
    }

    /**
     * The registry is scanned only here, once per screen instance. Searches later filter this list
     * without scanning the registry again.
     */
    private void loadAllItems() {
        this.allItems.clear();

        // 直接遍历 Minecraft 物品注册表，拿到全部已注册的物品。
        for (ResourceLocation itemId : BuiltInRegistries.ITEM.keySet()) {
            Item item = BuiltInRegistries.ITEM.get(itemId);
            // Air is left out so it can never be dragged into a slot; empty slots are represented
            // by ItemStack.EMPTY instead.
            if (item == null || item == Items.AIR) {
                continue;
            }
            this.allItems.add(new ItemStack(item));
        }

        // 按注册名排序，保证每次打开界面时顺序稳定。
        this.allItems.sort(Comparator.comparing(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
        this.refreshFilteredItems();
    }

    /**
     * A stack matches when the query is empty or is a substring of either its lowercased registry
     * ID or its display name. For example, "minecraft:" matches every vanilla item, and "pearl"
     * matches by name or by ID. The list keeps the sorted order of allItems.
     */
    private void refreshFilteredItems() {
        this.filteredItems.clear();

        // Using Locale.ROOT keeps lowercasing the same on every system language.
        String query = this.searchText.trim().toLowerCase(Locale.ROOT);
        for (ItemStack stack : this.allItems) {
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            String idText = itemId.toString().toLowerCase(Locale.ROOT);
            String nameText = stack.getHoverName().getString().toLowerCase(Locale.ROOT);

            // 同时支持“显示名称搜索”和“注册 ID 搜索”。
            if (query.isEmpty() || idText.contains(query) || nameText.contains(query)) {
                this.filteredItems.add(stack);
            }
        }

        // 搜索结果变短时，原来的滚动位置可能已经越界，在这里做一次修正。
        this.clampCatalogScroll();
    }

    /**
     * Math.min runs first and Math.max second, so the result is 0 even when the limit is 0 or the
     * row had gone negative.
     */
    private void clampCatalogScroll() {
        this.catalogScrollRow = Math.max(0, Math.min(this.catalogScrollRow, this.getMaxScrollRow()));
    }

    /**
     * Slots are checked before the catalog, and the first hit wins. Empty slots show no tooltip.
     */
    private void renderHoveredTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // 输入格里已有的物品悬停时，显示它自己的 tooltip。
        for (int index = 0; index < this.ingredientSlots.length; index++) {
            ItemStack stack = this.ingredientSlots[index];
            if (!stack.isEmpty() && isMouseInside(mouseX, mouseY, this.getIngredientSlotX(index), this.getIngredientSlotY(index), SLOT_SIZE, SLOT_SIZE)) {
                guiGraphics.renderTooltip(this.font, stack, mouseX, mouseY);
                return;
            }
        }

        // 输出格同样支持 tooltip 预览。
        if (!this.outputStack.isEmpty() && isMouseInside(mouseX, mouseY, this.getOutputSlotX(), this.getOutputSlotY(), SLOT_SIZE, SLOT_SIZE)) {
            guiGraphics.renderTooltip(this.font, this.outputStack, mouseX, mouseY);
            return;
        }

        // 目录里的物品悬停时，同样显示 tooltip，方便用户分辨相似物品。
        int catalogIndex = this.getCatalogIndexAt(mouseX, mouseY);
        if (catalogIndex >= 0 && catalogIndex < this.filteredItems.size()) {
            guiGraphics.renderTooltip(this.font, this.filteredItems.get(catalogIndex), mouseX, mouseY);
        }
    }

    /**
     * Converts a screen point to an index in filteredItems, or -1 when the point is in a gap,
     * outside the visible grid, or past the last item.
     */
    private int getCatalogIndexAt(double mouseX, double mouseY) {
        // 鼠标点在目录区域外直接返回 -1，避免无意义的网格计算。
        if (mouseX < this.getCatalogStartX() || mouseY < this.getCatalogStartY()) {
            return -1;
        }

        int relativeX = (int) mouseX - this.getCatalogStartX();
        int relativeY = (int) mouseY - this.getCatalogStartY();
        // Dividing by the 22-pixel pitch picks the cell, and the 18-pixel check below rejects the
        // 4-pixel gaps. For example, 20 pixels into a cell gives column 0 but misses the slot.
        int column = relativeX / CATALOG_CELL_SIZE;
        int row = relativeY / CATALOG_CELL_SIZE;
        if (column < 0 || column >= this.getCatalogColumns() || row < 0 || row >= this.getCatalogVisibleRows()) {
            return -1;
        }

        int cellX = this.getCatalogStartX() + column * CATALOG_CELL_SIZE;
        int cellY = this.getCatalogStartY() + row * CATALOG_CELL_SIZE;
        // Because of this check, clicks and tooltips in a gap do nothing.
        if (!isMouseInside(mouseX, mouseY, cellX, cellY, SLOT_SIZE, SLOT_SIZE)) {
            return -1;
        }

        // 结合滚动偏移，把“显示给用户看的坐标”还原成“实际物品列表的索引”。
        int itemIndex = (this.catalogScrollRow + row) * this.getCatalogColumns() + column;
        if (itemIndex >= this.filteredItems.size()) {
            return -1;
        }
        return itemIndex;
    }

    /**
     * Resets the status message once its timer runs out; tick is the only place where temporary
     * messages end.
     */
    @Override
    public void tick() {
        super.tick();

        // 临时状态消息到期后恢复默认提示。
        if (this.statusMessageExpireTime > 0L && Util.getMillis() >= this.statusMessageExpireTime) {
            // The sentinel -1 fails the check above, so the default message is never reset again
            // every tick.
            this.statusMessage = DEFAULT_STATUS_MESSAGE;
            this.statusMessageExpireTime = -1L;
        }
    }

    /**
     * Each new message restarts the full three seconds, replacing any earlier message and its
     * timer.
     */
    private void showTemporaryStatus(Component message) {
        // 显示一段临时状态后，在 tick 中会自动换回默认提示文本。
        this.statusMessage = message;
        this.statusMessageExpireTime = Util.getMillis() + STATUS_MESSAGE_DURATION;
    }

    /**
     * Checks run in this order: the name, at least one ingredient, an output item, a count that
     * parses, and a count within range. The first failure shows a message and sends nothing.
     */
    private void sendRecipeToServer() {
        String recipeName = this.recipeNameText.trim().toLowerCase(Locale.ROOT);
        // The name is trimmed and lowercased before the checks. Besides the path check, names with
        // a leading or trailing slash, an empty segment, or ".." are rejected, so "a/b" passes
        // while "/a", "a//b" and "x/../y" do not.
        if (recipeName.isEmpty()
            || !ResourceLocation.isValidPath(recipeName)
            || recipeName.startsWith("/")
            || recipeName.endsWith("/")
            || recipeName.contains("//")
            || recipeName.contains("..")) {
            this.showTemporaryStatus(Component.literal("配方 ID 不合法，请使用小写英文、数字及 _ - / ."));
            return;
        }

        boolean hasIngredient = false;
        List<ResourceLocation> ingredientIds = new ArrayList<>(9);
        ResourceLocation airId = BuiltInRegistries.ITEM.getKey(Items.AIR);

        // 始终按 3x3 顺序整理数据，空位统一写成空气，服务端就能稳定恢复形状。
        for (ItemStack ingredientStack : this.ingredientSlots) {
            // Each slot adds one entry, so the list always has exactly nine IDs in row-major
            // order, with index = row * 3 + column.
            if (ingredientStack.isEmpty()) {
                ingredientIds.add(airId);
                continue;
            }

            hasIngredient = true;
            ingredientIds.add(BuiltInRegistries.ITEM.getKey(ingredientStack.getItem()));
        }

        if (!hasIngredient) {
            this.showTemporaryStatus(Component.literal("至少需要放入一个合成材料。"));
            return;
        }

        if (this.outputStack.isEmpty()) {
            this.showTemporaryStatus(Component.literal("请先设置输出物品。"));
            return;
        }

        int outputCount;
        try {
            // The count box allows at most 4 characters, but it can still hold text that is not a
            // number, which is caught here.
            outputCount = Integer.parseInt(this.outputCountText.trim());
        } catch (NumberFormatException exception) {
            this.showTemporaryStatus(Component.literal("输出数量必须是整数。"));
            return;
        }

        // 根据当前输出物品的最大堆叠数做上限限制，避免保存超过物品最大堆叠的数量。
        int maxStackSize = this.outputStack.getMaxStackSize();
        // The upper limit comes from the output item itself; for example, a count of 65 is
        // rejected for an item that stacks to 64.
        if (outputCount < 1 || outputCount > maxStackSize) {
            this.showTemporaryStatus(Component.literal("输出数量必须在 1 到 " + maxStackSize + " 之间。"));
            return;
        }

        ResourceLocation resultId = BuiltInRegistries.ITEM.getKey(this.outputStack.getItem());
        // The recipe is sent without waiting for a reply. The status only says the data was sent;
        // it does not mean the server saved it.
        PacketDistributor.sendToServer(new SaveRecipePayload(recipeName, ingredientIds, resultId, outputCount, this.shapeless));
        this.showTemporaryStatus(Component.literal("配方数据已发送给服务器。"));
    }

    /**
     * Text wider than the left input width is cut one character at a time until it fits with "..."
     * added. The result is rebuilt as a literal, so any styling of the original component is lost.
     */
    private Component getVisibleStatusMessage() {
        String text = this.statusMessage.getString();
        int maxWidth = this.getLeftInputWidth();
        String ellipsis = "...";
        if (this.font.width(text) <= maxWidth) {
            return this.statusMessage;
        }

        // The isEmpty guard ends the loop even if "..." alone is wider than the limit.
        while (!text.isEmpty() && this.font.width(text + ellipsis) > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }

        return Component.literal(text + ellipsis);
    }

    /**
     * Column is index mod 3 and row is index div 3, so index 5 is column 2 of row 1.
     */
    private int getIngredientSlotX(int index) {
        return this.getGridStartX() + (index % 3) * SLOT_SIZE;
    }

    private int getIngredientSlotY(int index) {
        return this.getGridStartY() + (index / 3) * SLOT_SIZE;
    }

    /**
     * The grid, the 50-pixel gap and the output slot form one 122-pixel group, centred in the left
     * panel with at least 16 pixels of margin. For example, at width 854 the panel is 399 wide and
     * the grid starts at x 158.
     */
    private int getGridStartX() {
        int groupWidth = 3 * SLOT_SIZE + 50 + SLOT_SIZE;
        int panelWidth = this.getLeftPanelRight() - this.getLeftPanelLeft();
        return this.getLeftPanelLeft() + Math.max(16, (panelWidth - groupWidth) / 2);
    }

    /**
     * The compact layout starts the grid 10 pixels higher.
     */
    private int getGridStartY() {
        // 把网格整体往下移动，避开标题和面板顶部区域，让编辑区看起来更居中。
        if (this.isCompactLayout()) {
            return this.getPanelTop() + 54;
        }
        return this.getPanelTop() + 64;
    }

    private int getOutputSlotX() {
        return this.getGridStartX() + 3 * SLOT_SIZE + 50;
    }

    private int getOutputSlotY() {
        return this.getGridStartY() + SLOT_SIZE;
    }

    private int getPanelTop() {
        // 顶部留出标题区域。
        return 36;
    }

    private int getPanelBottom() {
        // 底部留白给按钮区域和状态栏使用。
        return this.height - 42;
    }

    private int getLeftPanelLeft() {
        return 20;
    }

    /**
     * The two panels are 16 pixels apart around the screen centre; for example, at width 854 the
     * left panel ends at 419 and the right one starts at 435.
     */
    private int getLeftPanelRight() {
        return this.width / 2 - 8;
    }

    private int getRightPanelLeft() {
        return this.width / 2 + 8;
    }

    private int getRightPanelRight() {
        return this.width - 20;
    }

    private int getInputBoxY() {
        return this.getPanelTop() + 22;
    }

    /**
     * The name box starts at x 30, so at width 854 it is 379 wide and ends at 409, inside the
     * panel's right edge of 419.
     */
    private int getLeftInputWidth() {
        // 左侧名称输入框横向占满面板，最少 100 像素。
        return Math.max(100, this.getLeftPanelRight() - 40);
    }

    private int getSearchBoxWidth() {
        // 搜索框尽量占满右侧面板，方便在有限空间里完整阅读搜索词。
        return Math.max(80, this.getRightPanelRight() - this.getCatalogStartX() - 10);
    }

    private int getCatalogStartX() {
        return this.getRightPanelLeft() + 16;
    }

    private int getCatalogCountY() {
        return this.getInputBoxY() + 24;
    }

    private int getCatalogStartY() {
        return this.getCatalogCountY() + 14;
    }

    /**
     * Fourteen pixels on the right are kept for the scrollbar. At width 854 the space is 834 - 14
     * - 451 = 369 pixels, which gives 16 columns.
     */
    private int getCatalogColumns() {
        // 根据面板宽度动态计算列数，这里最少保证显示 1 列。
        int availableWidth = this.getRightPanelRight() - 14 - this.getCatalogStartX();
        return Math.max(1, availableWidth / CATALOG_CELL_SIZE);
    }

    private int getCatalogVisibleRows() {
        // 根据面板高度动态计算目录中能展示多少行。
        int availableHeight = this.getPanelBottom() - this.getCatalogStartY() - 10;
        return Math.max(1, availableHeight / CATALOG_CELL_SIZE);
    }

    /**
     * Rows are rounded up, so 100 items in 16 columns take 7 rows.
     */
    private int getCatalogTotalRows() {
        // 全部物品平铺成很多行，滚动条就是按这个总行数来计算滑块长度。
        int columns = this.getCatalogColumns();
        return (this.filteredItems.size() + columns - 1) / columns;
    }

    /**
     * This is the largest scroll row that still fills the view; 7 total rows with 5 visible allows
     * scrolling to row 2.
     */
    private int getMaxScrollRow() {
        // 如果当前面板一次就能显示完，那滚动距离就是 0；否则允许继续往下滚。
        return Math.max(0, this.getCatalogTotalRows() - this.getCatalogVisibleRows());
    }

    private boolean isCompactLayout() {
        // 小窗口下优先保证网格和按钮不重叠，文字提示改为只在空间够时显示。
        return this.height < 300;
    }

    private int getRecipeOptionsY() {
        // 配方选项行放在保存按钮上方。
        return this.getSaveButtonY() - 26;
    }

    private int getOutputCountBoxX() {
        // 数量输入框从输出格左侧稍前的位置开始。
        return this.getOutputSlotX() - 4;
    }

    private int getOutputCountBoxWidth() {
        return 52;
    }

    /**
     * The button starts at x 30, so this width puts its right edge 22 pixels before the count box,
     * which leaves room for the "×" drawn 14 pixels before the box.
     */
    private int getRecipeTypeButtonWidth() {
        // 类型按钮占满输入框左侧剩余空间，避免和数量输入框重叠。
        return Math.max(90, this.getOutputCountBoxX() - 52);
    }

    /**
     * In the normal layout the hints sit 32 pixels above the options row but never less than 18
     * below the grid. At height 480 the grid ends at 154 and the options row is at 354, so the
     * hints go at 322.
     */
    private int getHintY() {
        int gridBottom = this.getGridStartY() + 3 * SLOT_SIZE;
        if (this.isCompactLayout()) {
            return gridBottom + 8;
        }
        return Math.max(gridBottom + 18, this.getRecipeOptionsY() - 32);
    }

    /**
     * In the normal layout the buttons are pinned to the panel bottom; at height 480 they sit at
     * 380. In the compact layout they follow the grid downward instead.
     */
    private int getSaveButtonY() {
        if (this.isCompactLayout()) {
            return this.getHintY() + 18;
        }
        return this.getPanelBottom() - 58;
    }

    /**
     * In the compact layout the status line is 28 pixels below the buttons, capped at 14 pixels
     * above the panel bottom.
     */
    private int getStatusMessageY() {
        if (this.isCompactLayout()) {
            return Math.min(this.getPanelBottom() - 14, this.getSaveButtonY() + 28);
        }
        return this.getPanelBottom() - 20;
    }

    /**
     * The left and top edges are inside and the right and bottom edges are outside, so
     * neighbouring areas never both match one point.
     */
    private static boolean isMouseInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Three nested fills draw a 1-pixel border (yellow when hovered), then a dark ring, then a
     * lighter centre.
     */
    private static void drawSlot(GuiGraphics guiGraphics, int x, int y, boolean hovered) {
        int borderColor = hovered ? 0xFFFFFF55 : 0xFF8B8B8B;
        guiGraphics.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, borderColor);
        guiGraphics.fill(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0xFF373737);
        guiGraphics.fill(x + 2, y + 2, x + SLOT_SIZE - 2, y + SLOT_SIZE - 2, 0xFF666666);
    }

    /**
     * Returning false keeps the game running while the editor is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * This is reached from the close button and from the screen's own close handling, and it
     * always goes to the stored parent instead of closing outright.
     */
    @Override
    public void onClose() {
        // 关闭编辑界面时回到上一个页面，让“已添加的配方”页面也能正常返回。
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parentScreen);
        }
    }

    /**
     * The parent is set once in the constructor and read only by onClose.
     */
    private final Screen parentScreen;

    /**
     * Uses the same name rules as saving, so any name that could be saved can also be sent for
     * deletion. No recipe content is checked or sent, only the name.
     */
    private void deleteRecipeFromServer() {
        String recipeName = this.recipeNameText.trim().toLowerCase(Locale.ROOT);
        if (recipeName.isEmpty()
            || !ResourceLocation.isValidPath(recipeName)
            || recipeName.startsWith("/")
            || recipeName.endsWith("/")
            || recipeName.contains("//")
            || recipeName.contains("..")) {
            this.showTemporaryStatus(Component.literal("请先输入需要删除的合法配方 ID。"));
            return;
        }

        PacketDistributor.sendToServer(new DeleteRecipePayload(recipeName));
        this.showTemporaryStatus(Component.literal("删除请求已发送给服务器。"));
    }

    /**
     * Called only from the constructor before init, so writing the fields is enough and the boxes
     * pick the values up later. The ingredient list must hold at least nine entries, or get
     * throws.
     */
    private void loadSavedRecipe(SavedRecipeData recipe) {
        this.recipeNameText = recipe.recipeName();
        for (int index = 0; index < 9; index++) {
            // createStackFromId turns air or unknown IDs into empty slots, which reverses the air
            // padding used when saving.
            this.ingredientSlots[index] = this.createStackFromId(recipe.ingredients().get(index));
        }

        this.outputStack = this.createStackFromId(recipe.result());
        this.outputCountText = String.valueOf(recipe.outputCount());
        this.shapeless = recipe.shapeless();
        // The saved count is clamped to the loaded output item's stack limit, and an output that
        // cannot be found drops the count to 1.
        this.clampOutputCountToOutputItem();
        this.statusMessage = Component.literal("已载入配方：" + recipe.recipeName());
    }

    private Component getRecipeTypeButtonText() {
        return Component.literal(this.shapeless ? "合成方式：无序" : "合成方式：有序");
    }

    /**
     * Returns at least 1; for example, text "abc" or "0" both give 1. The save path parses the
     * text separately and rejects those values instead.
     */
    private int getOutputCountPreview() {
        try {
            return Math.max(1, Integer.parseInt(this.outputCountText.trim()));
        } catch (NumberFormatException exception) {
            return 1;
        }
    }

    /**
     * With no output item the count goes back to 1; otherwise it is lowered to the item's stack
     * limit but never raised.
     */
    private void clampOutputCountToOutputItem() {
        if (this.outputStack.isEmpty()) {
            this.setOutputCountText(1);
            return;
        }

        int currentCount = this.getOutputCountPreview();
        this.setOutputCountText(Math.min(currentCount, this.outputStack.getMaxStackSize()));
    }

    /**
     * Writes the field first and the box second. The box is null before init, so only the field is
     * set at that point.
     */
    private void setOutputCountText(int count) {
        this.outputCountText = String.valueOf(Math.max(1, count));
        if (this.outputCountBox != null) {
            this.outputCountBox.setValue(this.outputCountText);
        }
    }

    /**
     * Returns EMPTY for IDs missing from the registry and for air, so callers can test the result
     * with isEmpty().
     */
    private ItemStack createStackFromId(ResourceLocation itemId) {
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
            return ItemStack.EMPTY;
        }

        Item item = BuiltInRegistries.ITEM.get(itemId);
        if (item == null || item == Items.AIR) {
            return ItemStack.EMPTY;
        }

        return new ItemStack(item);
    }
}
