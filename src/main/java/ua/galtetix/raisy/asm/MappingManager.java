package ua.galtetix.raisy.asm;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.launchwrapper.Launch;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MappingManager {
    private static final Logger LOGGER = LogManager.getLogger("Raisy/Mappings");
    
    /**
     * Keyed by the second CSV column, with the first column as the value; when two rows share a
     * key, the later row wins.
     */
    private static final Map<String, String> methodMcpToSrg = new HashMap<>();
    
    private static final Map<String, String> fieldMcpToSrg = new HashMap<>();
    
    /**
     * Filled from the same rows as methodMcpToSrg, in the reverse direction.
     */
    private static final Map<String, String> methodSrgToMcp = new HashMap<>();
    
    private static final Map<String, String> fieldSrgToMcp = new HashMap<>();
    
    /**
     * Null until init runs; each accessor tests it for null to find out whether init has happened
     * yet.
     */
    private static Boolean isObfuscated = null;
    
    /**
     * Set to true once loadMappings returns, even if a file was missing or failed, because both
     * loaders catch their own errors.
     */
    private static boolean mappingsLoaded = false;
    
    public static void init() {
        // Only the first call decides the environment; later calls return at once, so the CSV
        // files are not read again.
        if (isObfuscated != null) return;
        
        Object deobf = Launch.blackboard.get("fml.deobfuscatedEnvironment");
        isObfuscated = !Boolean.TRUE.equals(deobf);
        
        LOGGER.debug("Environment: {}", isObfuscated ? "Obfuscated (Production)" : "Deobfuscated (Development)");
        
        if (isObfuscated && !mappingsLoaded) {
            loadMappings();
            mappingsLoaded = true;
        }
    }
    
    private static void loadMappings() {
        loadMethodMappings();
        loadFieldMappings();
    }
    
    private static void loadMethodMappings() {
        // Read from the classpath; if the resource is absent, a warning is logged and the method
        // maps stay empty, so mapMethodName returns its input unchanged.
        try (InputStream is = MappingManager.class.getResourceAsStream("/assets/raisy/mappings/methods.csv")) {
            if (is == null) {
                LOGGER.warn("Methods mappings file not found at /assets/raisy/mappings/methods.csv");
                return;
            }
            
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                String line;
                boolean firstLine = true;
                
                while ((line = reader.readLine()) != null) {
                    if (firstLine) {
                        firstLine = false;
                        // Only the first line is checked for a header starting with searge or srg;
                        // in a file without a header, the first line is kept as data.
                        if (line.startsWith("searge,") || line.startsWith("srg,")) continue;
                    }
                    
                    if (line.trim().isEmpty()) continue;
                    
                    // A limit of -1 keeps trailing empty fields, and only the first two columns
                    // are used, so the row "a_1,foo,0,x" maps foo to a_1 and a_1 to foo.
                    String[] parts = line.split(",", -1);
                    if (parts.length >= 2) {
                        String srg = parts[0].trim();
                        String mcp = parts[1].trim();
                        
                        // Rows with a blank name on either side are skipped rather than mapping to
                        // an empty string.
                        if (!srg.isEmpty() && !mcp.isEmpty()) {
                            methodMcpToSrg.put(mcp, srg);
                            methodSrgToMcp.put(srg, mcp);
                        }
                    }
                }
            }
            
            LOGGER.debug("Loaded {} method mappings", methodMcpToSrg.size());
            
        } catch (Exception e) {
            LOGGER.error("Failed to load method mappings", e);
        }
    }
    
    /**
     * Parses fields.csv into the two field maps exactly as loadMethodMappings parses methods.csv.
     */
    private static void loadFieldMappings() {
        try (InputStream is = MappingManager.class.getResourceAsStream("/assets/raisy/mappings/fields.csv")) {
            if (is == null) {
                LOGGER.warn("Fields mappings file not found at /assets/raisy/mappings/fields.csv");
                return;
            }
            
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                String line;
                boolean firstLine = true;
                
                while ((line = reader.readLine()) != null) {
                    if (firstLine) {
                        firstLine = false;
                        if (line.startsWith("searge,") || line.startsWith("srg,")) continue;
                    }
                    
                    if (line.trim().isEmpty()) continue;
                    
                    String[] parts = line.split(",", -1);
                    if (parts.length >= 2) {
                        String srg = parts[0].trim();
                        String mcp = parts[1].trim();
                        
                        if (!srg.isEmpty() && !mcp.isEmpty()) {
                            fieldMcpToSrg.put(mcp, srg);
                            fieldSrgToMcp.put(srg, mcp);
                        }
                    }
                }
            }
            
            LOGGER.debug("Loaded {} field mappings", fieldMcpToSrg.size());
            
        } catch (Exception e) {
            LOGGER.error("Failed to load field mappings", e);
        }
    }
    
    public static boolean isObfuscatedEnvironment() {
        if (isObfuscated == null) {
            init();
        }
        return isObfuscated;
    }
    
    public static String mapMethodName(String mcpName) {
        if (isObfuscated == null) {
            init();
        }
        if (!isObfuscated) return mcpName;
        
        return methodMcpToSrg.getOrDefault(mcpName, mcpName);
    }
    
    public static String mapFieldName(String mcpName) {
        if (isObfuscated == null) {
            init();
        }
        if (!isObfuscated) return mcpName;
        
        return fieldMcpToSrg.getOrDefault(mcpName, mcpName);
    }
    
    public static String unmapMethodName(String srgName) {
        if (isObfuscated == null) {
            init();
        }
        // Unlike mapMethodName, this skips the environment check; the reverse map is empty unless
        // the tables were loaded, so the input comes back unchanged.
        return methodSrgToMcp.getOrDefault(srgName, srgName);
    }
    
    public static String unmapFieldName(String srgName) {
        if (isObfuscated == null) {
            init();
        }
        return fieldSrgToMcp.getOrDefault(srgName, srgName);
    }
    
    public static boolean methodNamesMatch(String actualName, String configName) {
        if (actualName == null || configName == null) return false;
        
        if (actualName.equals(configName)) return true;
        
        if (isObfuscatedEnvironment()) {
            // get returns null for an unknown name, and configName.equals(null) is false.
            return configName.equals(methodSrgToMcp.get(actualName));
        }
        
        return false;
    }
    
    public static boolean fieldNamesMatch(String actualName, String configName) {
        if (actualName == null || configName == null) return false;
        
        if (actualName.equals(configName)) return true;
        
        if (isObfuscatedEnvironment()) {
            return configName.equals(fieldSrgToMcp.get(actualName));
        }
        
        return false;
    }
    
    public static String[] getMethodNameVariants(String mcpName) {
        if (isObfuscated == null) {
            init();
        }
        String srgName = methodMcpToSrg.get(mcpName);
        if (srgName != null && !srgName.equals(mcpName)) {
            return new String[]{ mcpName, srgName };
        }
        return new String[]{ mcpName };
    }
    
    public static String[] getFieldNameVariants(String mcpName) {
        if (isObfuscated == null) {
            init();
        }
        String srgName = fieldMcpToSrg.get(mcpName);
        if (srgName != null && !srgName.equals(mcpName)) {
            return new String[]{ mcpName, srgName };
        }
        return new String[]{ mcpName };
    }
}
