package ua.galtetix.raisy.asm;

import java.util.Map;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

import ua.galtetix.raisy.Tags;
import ua.galtetix.raisy.config.ElementsManager;

/**
 * Coremod entry point, named by FMLCorePlugin in the jar's manifest.
 * Sorted after the deobfuscation transformer, so the transformer sees SRG names.
 */
@IFMLLoadingPlugin.Name(Tags.MOD_NAME)
@IFMLLoadingPlugin.MCVersion("1.12.2")
@IFMLLoadingPlugin.SortingIndex(1001)
public class RaisyLoadingPlugin implements IFMLLoadingPlugin {

    @Override
    public String[] getASMTransformerClass() {
        return new String[]{ "ua.galtetix.raisy.asm.RaisyClassTransformer" };
    }

    @Override
    public String getModContainerClass() {
        return null;
    }

    @Override
    public String getSetupClass() {
        return null;
    }

    @Override
    public void injectData(Map<String, Object> data) {
        MappingManager.init();
        ElementsManager.init();
    }

    @Override
    public String getAccessTransformerClass() {
        return null;
    }
}
