// Stand-in for Mojang's InputConstants (not the game's code): GLFW key codes.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_I = 73;

    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
