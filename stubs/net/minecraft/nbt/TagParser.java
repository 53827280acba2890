// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): parses SNBT text into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.regex.Pattern;

public class TagParser {
    public static final SimpleCommandExceptionType ERROR_TRAILING_DATA = new SimpleCommandExceptionType(new LiteralMessage("Unexpected trailing data"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_KEY = new SimpleCommandExceptionType(new LiteralMessage("Expected key"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_VALUE = new SimpleCommandExceptionType(new LiteralMessage("Expected value"));
    public static final DynamicCommandExceptionType ERROR_EXPECTED = new DynamicCommandExceptionType(c -> new LiteralMessage("Expected '" + c + "'"));
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d?", Pattern.CASE_INSENSITIVE);

    private final StringReader reader;

    public TagParser(StringReader reader) { this.reader = reader; }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(new StringReader(text));
        CompoundTag tag = parser.readStruct();
        parser.reader.skipWhitespace();
        if (parser.reader.canRead()) throw ERROR_TRAILING_DATA.createWithContext(parser.reader);
        return tag;
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = reader.readString();
            if (key.isEmpty()) {
                reader.setCursor(start);
                throw ERROR_EXPECTED_KEY.createWithContext(reader);
            }
            expect(':');
            tag.put(key, readValue());
            if (!separator()) break;
        }
        expect('}');
        return tag;
    }

    public Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        char c = reader.peek();
        if (c == '{') return readStruct();
        // Typed arrays such as [I;1,2] are not read here, and a list may mix element types, unlike
        // Minecraft's parser, which rejects mixed lists.
        if (c == '[') return readList();
        if (StringReader.isQuotedStringStart(c)) return new StringTag(reader.readQuotedString());
        int start = reader.getCursor();
        String s = reader.readUnquotedString();
        if (s.isEmpty()) {
            reader.setCursor(start);
            throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        }
        return typed(s);
    }

    private static Tag typed(String s) {
        try {
            if (FLOAT.matcher(s).matches()) return new NumericTag(Tag.TAG_FLOAT, Float.parseFloat(s.substring(0, s.length() - 1)));
            if (BYTE.matcher(s).matches()) return new NumericTag(Tag.TAG_BYTE, Byte.parseByte(s.substring(0, s.length() - 1)));
            if (SHORT.matcher(s).matches()) return new NumericTag(Tag.TAG_SHORT, Short.parseShort(s.substring(0, s.length() - 1)));
            if (LONG.matcher(s).matches()) return new NumericTag(Tag.TAG_LONG, Long.parseLong(s.substring(0, s.length() - 1)));
            if (INT.matcher(s).matches()) return new NumericTag(Tag.TAG_INT, Integer.parseInt(s));
            // A number with an exponent but no point or suffix, such as 1e5, becomes a double
            // here; Minecraft's parser keeps it as a string.
            if (DOUBLE.matcher(s).matches()) return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(s.endsWith("d") || s.endsWith("D") ? s.substring(0, s.length() - 1) : s));
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string, as SNBT does
        }
        if ("true".equalsIgnoreCase(s)) return new NumericTag(Tag.TAG_BYTE, (byte) 1);
        if ("false".equalsIgnoreCase(s)) return new NumericTag(Tag.TAG_BYTE, (byte) 0);
        return new StringTag(s);
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            list.add(readValue());
            if (!separator()) break;
        }
        expect(']');
        return list;
    }

    private boolean separator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != c) throw ERROR_EXPECTED.createWithContext(reader, String.valueOf(c));
        reader.skip();
    }
}
