// Stand-in for Brigadier's command tree node: a literal word or a typed argument, with children, requirement and command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement;

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name; this.type = type; this.command = command; this.requirement = requirement;
    }
    public String getName() { return name; }
    public ArgumentType<?> getType() { return type; }
    public boolean isLiteral() { return type == null; }
    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }
    public boolean canUse(S source) { return requirement == null || requirement.test(source); }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    /**
     * Returns a new list with literals ahead of arguments, each group in insertion order, while
     * Brigadier returns its map's values directly.
     */
    public Collection<CommandNode<S>> getChildren() {
        List<CommandNode<S>> list = new ArrayList<>(children.values());
        list.sort((a, b) -> Boolean.compare(b.isLiteral(), a.isLiteral()));
        return list;
    }

    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) { children.put(node.name, node); return; }
        if (node.command != null) old.command = node.command;
        if (node.requirement != null) old.requirement = node.requirement;
        for (CommandNode<S> child : node.children.values()) old.addChild(child);
    }

    /**
     * Argument values are stored raw by name, whereas Brigadier wraps each with its text range.
     */
    public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (type != null) { arguments.put(name, type.parse(reader)); return true; }
        return reader.readUnquotedString().equals(name);
    }
}
