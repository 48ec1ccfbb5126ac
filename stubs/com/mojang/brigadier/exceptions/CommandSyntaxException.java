// Stand-in for Brigadier's syntax exception: a command line that cannot be parsed or a source that cannot run it.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
