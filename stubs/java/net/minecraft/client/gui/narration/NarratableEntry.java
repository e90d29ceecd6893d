// Stand-in for Minecraft's NarratableEntry (not the game's code): narration is not simulated.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
