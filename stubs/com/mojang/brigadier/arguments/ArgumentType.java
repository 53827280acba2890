// Stand-in for Mojang Brigadier (not served by any registry we reach): how an argument is read and suggested.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

/**
 * Lacks Brigadier's getExamples default.
 */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;

    /** Parse with the command source at hand; the dispatcher calls this one. */
    default <S> T parse(StringReader reader, S source) throws CommandSyntaxException {
        return parse(reader);
    }

    default <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return Suggestions.empty();
    }
}
