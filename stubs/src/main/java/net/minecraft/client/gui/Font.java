// Stand-in for Minecraft 1.20.1's Font (host): only the members this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    /**
     * Every code point counts as six pixels wide here, whatever its glyph or style, unlike the
     * real Font, which measures each glyph from the loaded font data.
     */
    private static final int GLYPH_WIDTH = 6;
    public final int f_92809_ = 9;

    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        int[] count = {0};
        text.accept((position, style, codePoint) -> {
            count[0]++;
            return true;
        });
        return count[0] * GLYPH_WIDTH;
    }

    public String m_92834_(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / GLYPH_WIDTH);
        int cps = text.codePointCount(0, text.length());
        return chars >= cps ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) {
            lines.add(sequence(line));
        }
        return lines;
    }

    public int m_239133_(FormattedText text, int maxWidth) {
        return f_92809_ * wrap(text.getString(), maxWidth).size();
    }

    /**
     * This method and the next draw nothing in this stub; each only returns the end x, worked out
     * from the fixed glyph width plus one for a shadow.
     */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_272191_(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + m_92724_(text) + (shadow ? 1 : 0);
    }

    /**
     * Lines break at a count of maxWidth / 6 characters, at spaces or by cutting longer words,
     * rather than at measured glyph widths as in the real Font.
     */
    private List<String> wrap(String text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / GLYPH_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    lines.add(word.substring(0, perLine));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    private static FormattedCharSequence sequence(String line) {
        return sink -> {
            int index = 0;
            for (int offset = 0; offset < line.length(); ) {
                int codePoint = line.codePointAt(offset);
                if (!sink.accept(index++, Style.f_131099_, codePoint)) {
                    return false;
                }
                offset += Character.charCount(codePoint);
            }
            return true;
        };
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}
