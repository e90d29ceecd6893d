// Stand-in for Forge's ModContainer (not Forge's code): a loaded mod.
package net.minecraftforge.fml;

public class ModContainer {
}
