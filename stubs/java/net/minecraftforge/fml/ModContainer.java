// Stand-in for Forge's ModContainer (not Forge's code).
package net.minecraftforge.fml;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }
}
