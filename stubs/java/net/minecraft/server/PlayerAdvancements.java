// Stand-in for Minecraft's PlayerAdvancements (not the game's code): one player's progress, kept
// with the world; finishing an advancement posts Forge's AdvancementEarnEvent.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AdvancementEvent;

public class PlayerAdvancements {
    private final Map<ResourceLocation, AdvancementProgress> progress = new HashMap<>();
    private ServerPlayer player;

    /** setPlayer */
    public void m_135979_(ServerPlayer player) { this.player = player; }

    /** getOrStartProgress */
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement.m_138327_(), id -> new AdvancementProgress(advancement.getCriteria()));
    }

    /** award */
    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress p = m_135996_(advancement);
        boolean wasDone = p.m_8193_();
        if (!p.m_8196_(criterion)) return false;
        // In this stub only the earn event follows, while the game also grants the advancement's
        // rewards and may announce it in chat.
        if (!wasDone && p.m_8193_() && player != null) {
            MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
        }
        return true;
    }

    /** revoke */
    public boolean m_135978_(Advancement advancement, String criterion) { return m_135996_(advancement).m_8209_(criterion); }
}
