// Stand-in of Minecraft 1.20.1 (net.minecraft.nbt.TagParser), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;

/** Reads SNBT: compounds, lists, typed arrays, quoted or bare strings and suffixed numbers. */
public class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.compound();
        parser.skipWhitespace();
        if (parser.pos != text.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": " + text);
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean peek(char c) {
        skipWhitespace();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!peek(c)) throw error("Expected '" + c + "'");
        pos++;
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        while (!peek('}')) {
            String key = string();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.m_128365_(key, value());
            if (!peek(',')) break;
            pos++;
        }
        expect('}');
        return tag;
    }

    private Tag value() throws CommandSyntaxException {
        if (peek('{')) return compound();
        if (peek('[')) return list();
        skipWhitespace();
        if (pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'')) return StringTag.m_129297_(string());
        String word = string();
        if (word.isEmpty()) throw error("Expected value");
        return typed(word);
    }

    private Tag list() throws CommandSyntaxException {
        expect('[');
        skipWhitespace();
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "BIL".indexOf(text.charAt(pos)) >= 0) {
            char type = text.charAt(pos);
            pos += 2;
            List<Number> values = new ArrayList<>();
            while (!peek(']')) {
                Tag v = value();
                if (!(v instanceof NumericTag n)) throw error("Expected a number in array");
                // Any number is taken and later narrowed, so [B;300] stores 44; Minecraft needs
                // each element to match the array type, as [B;1b,2b], and rejects others.
                values.add(n.m_8103_());
                if (!peek(',')) break;
                pos++;
            }
            expect(']');
            return switch (type) {
                case 'B' -> {
                    byte[] a = new byte[values.size()];
                    for (int i = 0; i < a.length; i++) a[i] = values.get(i).byteValue();
                    yield new ByteArrayTag(a);
                }
                case 'I' -> new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
                default -> new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
            };
        }
        ListTag list = new ListTag();
        while (!peek(']')) {
            try {
                list.add(value());
            } catch (UnsupportedOperationException e) {
                throw error("Can't mix types in a list");
            }
            if (!peek(',')) break;
            pos++;
        }
        expect(']');
        return list;
    }

    private String string() throws CommandSyntaxException {
        skipWhitespace();
        if (pos >= text.length()) return "";
        char quote = text.charAt(pos);
        StringBuilder out = new StringBuilder();
        if (quote == '"' || quote == '\'') {
            pos++;
            while (pos < text.length() && text.charAt(pos) != quote) {
                char c = text.charAt(pos++);
                // Any character after a backslash is kept; Brigadier, which Minecraft's parser
                // uses, accepts only the quote or a backslash there and throws on others.
                if (c == '\\' && pos < text.length()) c = text.charAt(pos++);
                out.append(c);
            }
            if (pos >= text.length()) throw error("Unclosed quoted string");
            pos++;
            return out.toString();
        }
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_-.+".indexOf(text.charAt(pos)) >= 0)) out.append(text.charAt(pos++));
        // The loop above takes any Unicode letter or digit; Brigadier's unquoted strings allow
        // only ASCII letters, digits and _-.+ characters.
        return out.toString();
    }

    private static Tag typed(String word) {
        try {
            char last = Character.toLowerCase(word.charAt(word.length() - 1));
            String number = word.substring(0, word.length() - 1);
            // Java's parsers decide here, so 1e5 becomes a double, 007 an int and Infinityf a
            // float; Minecraft's patterns need a decimal point for unsuffixed doubles and no
            // leading zeros, and keep those words as strings.
            switch (last) {
                case 'b': return ByteTag.m_128266_(Byte.parseByte(number));
                case 's': return ShortTag.m_129258_(Short.parseShort(number));
                case 'l': return LongTag.m_128882_(Long.parseLong(number));
                case 'f': return FloatTag.m_128566_(Float.parseFloat(number));
                case 'd': return DoubleTag.m_128500_(Double.parseDouble(number));
                default:
                    if (word.matches("[-+]?\\d+")) return IntTag.m_128679_(Integer.parseInt(word));
                    if (word.matches("[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?")) return DoubleTag.m_128500_(Double.parseDouble(word));
            }
        } catch (NumberFormatException ignored) {
            // not a number: a bare string
        }
        if (word.equalsIgnoreCase("true")) return ByteTag.m_128266_((byte) 1);
        if (word.equalsIgnoreCase("false")) return ByteTag.m_128266_((byte) 0);
        return StringTag.m_129297_(word);
    }
}
