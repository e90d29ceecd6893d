// Stand-in for Forge's KeyConflictContext (not Forge's code). IN_GAME keys count only while no
// screen is open, which the stand-in's Minecraft does for every key mapping.
package net.minecraftforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext { IN_GAME }
