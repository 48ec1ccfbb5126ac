// Stand-in for Minecraft's chat click event: an action and its value (e.g. a command to run).
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public Action getAction() { return action; }
    public String getValue() { return value; }
    public enum Action { RUN_COMMAND }
}
