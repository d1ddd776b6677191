// Stand-in of Forge (net.minecraftforge.forgespi.language.IModFileInfo), for building and running the mod without the real product.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
