// Stand-in of Minecraft 1.20.1 (net.minecraft.client.gui.components.EditBox), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() {
        return value;
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    /**
     * Only stores the limit here; Minecraft's EditBox also cuts an existing longer value at once.
     */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!m_93696_() || !f_93623_ || codePoint < ' ' || codePoint == 127) return false;
        // Text always goes on the end here; Minecraft's EditBox inserts it at the cursor.
        m_94144_(value + codePoint);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || !f_93623_) return false;
        // Only backspace is handled here; Minecraft also handles delete, cursor movement,
        // selection and clipboard keys.
        if (keyCode == 259 && !value.isEmpty()) {
            m_94144_(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        boolean inside = m_5953_(mouseX, mouseY);
        m_93692_(inside);
        return inside;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        if (value.isEmpty() && hint != null) graphics.m_280430_(font, hint, x + 4, y + (f_93619_ - 8) / 2, 0x808080);
        else graphics.m_280488_(font, value, x + 4, y + (f_93619_ - 8) / 2, 0xE0E0E0);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        output.hostAdd(value);
    }
}
