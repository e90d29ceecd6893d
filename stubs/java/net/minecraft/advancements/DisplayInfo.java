// Stand-in for Minecraft's advancement DisplayInfo (not the game's code).
package net.minecraft.advancements;

public class DisplayInfo {
    private final boolean showToast;
    private final boolean announceChat;

    public DisplayInfo(boolean showToast, boolean announceChat) {
        this.showToast = showToast;
        this.announceChat = announceChat;
    }

    /** shouldShowToast */
    public boolean m_14995_() { return showToast; }

    /** shouldAnnounceChat */
    public boolean m_14996_() { return announceChat; }
}
