// Stand-in for Mojang Brigadier (not served by any registry we reach): cursor over command input with token readers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.BuiltInExceptionProvider;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Brigadier's readBoolean, readLong, readDouble, expect and peek(int) are absent here.
 */
public class StringReader implements ImmutableStringReader {
    private static final char SYNTAX_ESCAPE = '\\';
    private static final char SYNTAX_DOUBLE_QUOTE = '"';
    private static final char SYNTAX_SINGLE_QUOTE = '\'';

    private final String string;
    private int cursor;

    public StringReader(StringReader other) { this.string = other.string; this.cursor = other.cursor; }
    public StringReader(String string) { this.string = string; }

    @Override public String getString() { return string; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public int getTotalLength() { return string.length(); }
    @Override public int getCursor() { return cursor; }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    @Override public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    public static boolean isAllowedNumber(char c) { return c >= '0' && c <= '9' || c == '.' || c == '-'; }
    public static boolean isQuotedStringStart(char c) { return c == SYNTAX_DOUBLE_QUOTE || c == SYNTAX_SINGLE_QUOTE; }
    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private static BuiltInExceptionProvider ex() { return CommandSyntaxException.BUILT_IN_EXCEPTIONS; }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) skip();
    }

    /** Reads the run of number characters; throws {@code expected} when there is none. */
    private String readNumber(SimpleCommandExceptionType expected) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && isAllowedNumber(peek())) skip();
        String number = string.substring(start, cursor);
        if (number.isEmpty()) throw expected.createWithContext(this);
        return number;
    }

    private CommandSyntaxException invalid(int start, DynamicCommandExceptionType type, String number) {
        cursor = start;
        return type.createWithContext(this, number);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String n = readNumber(ex().readerExpectedInt());
        try { return Integer.parseInt(n); } catch (NumberFormatException e) {
            throw invalid(start, ex().readerInvalidInt(), n);
        }
    }

    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        String n = readNumber(ex().readerExpectedFloat());
        try { return Float.parseFloat(n); } catch (NumberFormatException e) {
            throw invalid(start, ex().readerInvalidFloat(), n);
        }
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char next = peek();
        if (!isQuotedStringStart(next)) {
            throw ex().readerExpectedStartOfQuote().createWithContext(this);
        }
        skip();
        return readStringUntil(next);
    }

    /** Reads up to the closing {@code terminator}; only the terminator and the backslash may be escaped. */
    public String readStringUntil(char terminator) throws CommandSyntaxException {
        StringBuilder out = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != terminator && c != SYNTAX_ESCAPE) {
                    cursor--;
                    throw ex().readerInvalidEscape().createWithContext(this, String.valueOf(c));
                }
                out.append(c);
                escaped = false;
            } else if (c == SYNTAX_ESCAPE) {
                escaped = true;
            } else if (c == terminator) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw ex().readerExpectedEndOfQuote().createWithContext(this);
    }

    public String readString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char next = peek();
        if (isQuotedStringStart(next)) {
            skip();
            return readStringUntil(next);
        }
        return readUnquotedString();
    }
}
