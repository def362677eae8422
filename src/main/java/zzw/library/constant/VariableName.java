package zzw.library.constant;

/** Preference keys of the bed modes. */
public final class VariableName {
    /** Boolean: child mode on. */
    public static final String CHILD_MODE = "childMode";
    /** Boolean: pregnant mode on. */
    public static final String PREGNANT_MODE = "pregnantMode";
    /** Boolean: snore intervention chosen. */
    public static final String SNORE_MODE = "snoreMode";
    /** Int: snore gear 3, 5 or 7. */
    public static final String SNORE_GEAR = "snoreGear";

    private VariableName() {
    }
}
