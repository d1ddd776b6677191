// Stand-in of Forge (net.minecraftforge.forgespi.locating.IModFile), for building and running the mod without the real product.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** A path inside the mod's file (it may not exist). */
    Path findResource(String... pathName);

    Path getFilePath();
}
