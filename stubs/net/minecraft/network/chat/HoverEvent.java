// Stand-in for Minecraft's HoverEvent, which no registry here serves.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Object value) {
    public enum Action { SHOW_TEXT }
}
