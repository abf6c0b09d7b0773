/*
 * Stand-in for LaunchWrapper's IClassTransformer; the real game provides it.
 */
package net.minecraft.launchwrapper;

public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
