// Stand-in for Brigadier's dispatcher: holds the registered command tree, parses a command line and runs the matched command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public CommandNode<S> getRoot() { return root; }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return root.getChild(command.getLiteral());
    }

    /**
     * Empty or unmatched input gives one generic message here rather than Brigadier's specific
     * errors.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = input.isEmpty() ? null : find(root, new StringReader(input), source, arguments);
        if (node == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /**
     * Takes the first child, literals first, whose remaining path reaches a command, backtracking
     * otherwise; Brigadier compares all candidates and reports the failing one's error.
     */
    private CommandNode<S> find(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        if (!reader.canRead()) return node.getCommand() != null ? node : null;
        if (node != root) {
            if (reader.peek() != ' ') return null;
            reader.skip();
        }
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                if (!child.parse(reader, parsed)) continue;
            } catch (CommandSyntaxException | RuntimeException e) {
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') continue;
            CommandNode<S> found = find(child, reader, source, parsed);
            if (found != null) { arguments.putAll(parsed); return found; }
        }
        return null;
    }
}
