package ua.galtetix.raisy;

/**
 * This does not contain any game logic.
 */
public class Tags {
    public static final String MOD_ID = "raisy";
    public static final String MOD_NAME = "Raisy";
    public static final String VERSION = "2.0.1";
    
    /**
     * Never instantiated: the class only holds constants.
     */
    private Tags() {
    }
}
