// Stand-in for Minecraft's Component, which no registry here serves: chat text.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** The plain text, with the text of every part appended. */
    String getString();
}
