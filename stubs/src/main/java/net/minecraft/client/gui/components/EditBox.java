// Stand-in for Minecraft 1.20.1's EditBox (host): only the members this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget implements Renderable {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean isEditable = true;
    private int cursorPos;
    private int textColor = 0xE0E0E0;
    @Nullable
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;
    @Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this(font, x, y, width, height, null, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, @Nullable EditBox previous, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (previous != null) {
            m_94144_(previous.m_94155_());
        }
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94144_(String text) {
        if (filter.test(text)) {
            this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            this.cursorPos = value.length();
            onValueChange(value);
        }
    }

    public String m_94155_() {
        return value;
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /**
     * Inserts at the cursor with no selection to replace, unlike the real EditBox, which
     * overwrites any highlighted text.
     */
    public void m_94164_(String text) {
        int room = maxLength - value.length();
        StringBuilder typed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= ' ' && c != 127 && c != '\u00a7') {
                typed.append(c);
            }
        }
        String insert = typed.length() > room ? typed.substring(0, Math.max(0, room)) : typed.toString();
        String next = value.substring(0, cursorPos) + insert + value.substring(cursorPos);
        if (filter.test(next)) {
            this.value = next;
            this.cursorPos += insert.length();
            onValueChange(value);
        }
    }

    private void deleteChars(int offset) {
        int from = Math.max(0, Math.min(cursorPos, cursorPos + offset));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + offset));
        if (from == to) {
            return;
        }
        String next = value.substring(0, from) + value.substring(to);
        if (filter.test(next)) {
            this.value = next;
            this.cursorPos = from;
            onValueChange(value);
        }
    }

    private void onValueChange(String text) {
        if (responder != null) {
            responder.accept(text);
        }
    }

    public void m_94199_(int length) {
        this.maxLength = length;
        if (value.length() > length) {
            this.value = value.substring(0, length);
            this.cursorPos = Math.min(cursorPos, length);
            onValueChange(value);
        }
    }

    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    public void m_94202_(int color) {
        this.textColor = color;
    }

    public void m_94186_(boolean editable) {
        this.isEditable = editable;
    }

    public void m_257771_(@Nullable Component hint) {
        this.hint = hint;
    }

    public int m_94207_() {
        return cursorPos;
    }

    public void m_94196_(int pos) {
        this.cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    public void m_94201_() {
        m_94196_(0);
    }

    public void m_94209_() {
        m_94196_(value.length());
    }

    public boolean m_94204_() {
        return f_93624_ && m_93696_() && isEditable;
    }

    /**
     * Handles only backspace, delete, left, right, home and end, with no selection, word jumps or
     * clipboard keys, all of which the real EditBox also handles.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_94204_()) {
            return false;
        }
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> m_94196_(cursorPos + 1);
            case 263 -> m_94196_(cursorPos - 1);
            case 268 -> m_94201_();
            case 269 -> m_94209_();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!m_94204_() || c < ' ' || c == 127 || c == '\u00a7') {
            return false;
        }
        m_94164_(Character.toString(c));
        return true;
    }

    /**
     * Moves the cursor to the end of the text, where the real EditBox places it at the clicked
     * character.
     */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_94209_();
    }

    /**
     * Draws nothing here: not the border, text, cursor or hint that the real EditBox renders.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
