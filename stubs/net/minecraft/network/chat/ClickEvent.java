// Stand-in for Minecraft's ClickEvent, which no registry here serves.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action { RUN_COMMAND }
}
