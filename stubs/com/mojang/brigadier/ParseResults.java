// Stand-in for Mojang Brigadier (not served by any registry we reach): outcome of parsing: context, reader position, errors.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final ImmutableStringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    public ParseResults(CommandContextBuilder<S> context, ImmutableStringReader reader,
                        Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.context = context;
        this.reader = reader;
        this.exceptions = exceptions;
    }

    public CommandContextBuilder<S> getContext() { return context; }
    /** Where parsing stopped; {@code canRead()} is true if input was left over. */
    public ImmutableStringReader getReader() { return reader; }
    /** Errors of the children tried (and failed) at the position where parsing stopped. */
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() { return exceptions; }
}
