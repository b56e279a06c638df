// Stand-in for Minecraft 1.21.1: a text box that takes typed characters and Backspace while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String text) {
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        if (this.responder != null) {
            this.responder.accept(this.value);
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!this.focused) {
            return false;
        }
        // Appends at the end: this stub has no cursor and keeps characters that vanilla rejects as
        // not allowed in chat.
        if (this.value.length() < this.maxLength) {
            this.setValue(this.value + codePoint);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Backspace is handled; vanilla also moves the cursor, deletes forward, and copies,
        // cuts and pastes.
        if (!this.focused || keyCode != KEY_BACKSPACE) {
            return false;
        }
        if (!this.value.isEmpty()) {
            this.setValue(this.value.substring(0, this.value.length() - 1));
        }
        return true;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        Component shown = this.value.isEmpty() && this.hint != null && !this.focused ? this.hint : Component.literal(this.value);
        guiGraphics.drawString(this.font, Component.literal("<" + shown.getString() + (this.focused ? "_" : "") + ">"),
            this.x + 4, this.y + (this.height - 8) / 2, 0xE0E0E0);
    }
}
