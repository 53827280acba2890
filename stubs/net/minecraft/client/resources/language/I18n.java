// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): formats a translation key with the loaded language.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public final class I18n {
    private I18n() {}

    public static String get(String translateKey, Object... parameters) {
        String pattern = Language.getInstance().getOrDefault(translateKey);
        // A bad format gives back the bare pattern here; the game's I18n returns it prefixed with
        // "Format error: ".
        try { return String.format(pattern, parameters); } catch (java.util.IllegalFormatException e) { return pattern; }
    }
}
