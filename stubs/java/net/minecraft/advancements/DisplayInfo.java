// Stand-in for Minecraft's advancement DisplayInfo (not the game's code).
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public class DisplayInfo {
    private final Component title;
    private final boolean showToast;
    private final boolean announceChat;

    public DisplayInfo(Component title, boolean showToast, boolean announceChat) {
        this.title = title;
        this.showToast = showToast;
        this.announceChat = announceChat;
    }

    /** getTitle */
    public Component m_14977_() { return title; }

    /** shouldShowToast */
    public boolean m_14995_() { return showToast; }

    /** shouldAnnounceChat */
    public boolean m_14996_() { return announceChat; }
}
