// Stand-in for Minecraft's Component (not the game's code): literal, translatable and empty text.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }

    /** translatable */
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }

    /** empty */
    static MutableComponent m_237119_() { return m_237113_(""); }

    /** The whole text with translations resolved and siblings appended. */
    String getString();

    /** copy */
    MutableComponent m_6881_();

    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();
}
