/*
 * A Gson-mapped record for one element in raisy_elements.json. It names a target class, method and
 * JVM descriptor, and describes a push point (InjectPoint) and an optional pop point (PopPoint).
 * It also carries an enabled flag, an override flag and X/Y offsets. Because a public no-arg
 * constructor exists, Gson starts from these field initialisers, so keys left out of the JSON keep
 * the values shown here.
 */
package ua.galtetix.raisy.config;

import com.google.gson.annotations.SerializedName;

public class ElementEntry {

    @SerializedName("name")
    public String name = "Example Element";

    @SerializedName("enabled")
    public boolean enabled = false;

    /**
     * Written with dots. ElementsManager turns it into slash form for its class index but keeps
     * the dots in its runtime offset key.
     */
    @SerializedName("className")
    public String className = "com.example.mod.GuiHandler";

    @SerializedName("methodName")
    public String methodName = "renderCustomHUD";

    /**
     * A JVM method descriptor that is appended straight after the method name to form a lookup
     * key, for example
     * "com.example.mod.GuiHandler.renderCustomHUD(Lnet/minecraft/client/gui/ScaledResolution;F)V".
     */
    @SerializedName("methodDesc")
    public String methodDesc = "(Lnet/minecraft/client/gui/ScaledResolution;F)V";

    @SerializedName("injectPoint")
    public InjectPoint injectPoint = new InjectPoint();

    @SerializedName("popPoint")
    public PopPoint popPoint = null; // null = traditional HEAD/RETURN/TAIL mode

    @SerializedName("override")
    public boolean override = false;

    @SerializedName("offsetX")
    public float offsetX = 0.0f;

    @SerializedName("offsetY")
    public float offsetY = 0.0f;

    /**
     * Defaults select HEAD with shift NONE, shiftBy 0, opcode -1, ordinal 0 and an empty target.
     * Entries built in this document change only type, target, ordinal and shift.
     */
    public static class InjectPoint {
        @SerializedName("type")
        public InjectType type = InjectType.HEAD;

        @SerializedName("opcode")
        public int opcode = -1;

        @SerializedName("ordinal")
        public int ordinal = 0;

        @SerializedName("target")
        public String target = "";

        @SerializedName("shift")
        public Shift shift = Shift.NONE;

        @SerializedName("shiftBy")
        public int shiftBy = 0;
    }

    /**
     * Has the same fields as InjectPoint plus all. A newly created PopPoint defaults to RETURN
     * with all set to true, while the shipped INVOKE example overrides this to all = false and
     * ordinal 2.
     */
    public static class PopPoint {
        @SerializedName("type")
        public InjectType type = InjectType.RETURN;

        @SerializedName("opcode")
        public int opcode = -1;

        @SerializedName("ordinal")
        public int ordinal = 0;

        @SerializedName("target")
        public String target = "";

        @SerializedName("shift")
        public Shift shift = Shift.NONE;

        @SerializedName("shiftBy")
        public int shiftBy = 0;

        @SerializedName("all")
        public boolean all = true;
    }

    public enum InjectType {
        HEAD,           // At method start
        RETURN,         // Before RETURN
        TAIL,           // At method end
        OPCODE,
        INVOKE,
        INVOKE_RETURN,
        FIELD
    }

    public enum Shift {
        NONE, BEFORE, AFTER, BY
    }

    // Default constructor
    public ElementEntry() {}

    // Convenience constructor
    public ElementEntry(String name, String className, String methodName, String methodDesc) {
        // Sets only the four locating fields, so the entry stays disabled with a HEAD inject
        // point, no pop point and zero offsets.
        this.name = name;
        this.className = className;
        this.methodName = methodName;
        this.methodDesc = methodDesc;
    }
}
