// Stand-in for Minecraft 1.21.1: a literal or translatable text with appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;

/**
 * Carries no style, unlike vanilla's MutableComponent, whose text also has formatting and colour.
 */
public final class MutableComponent implements Component {
    private final String contents;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String contents, boolean translatable) {
        this.contents = contents;
        this.translatable = translatable;
    }

    public MutableComponent append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(this.translatable ? Language.getInstance().getOrDefault(this.contents) : this.contents);
        for (Component sibling : this.siblings) {
            text.append(sibling.getString());
        }
        return text.toString();
    }
}
