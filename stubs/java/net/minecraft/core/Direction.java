// Stand-in for Minecraft's Direction (not the game's code): only a capability side type here.
package net.minecraft.core;

public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }
