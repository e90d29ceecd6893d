// Stand-in for Forge's INBTSerializable (not Forge's code).
package net.minecraftforge.common.util;

public interface INBTSerializable<T> {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
