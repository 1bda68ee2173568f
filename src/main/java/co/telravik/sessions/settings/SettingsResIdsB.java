package co.telravik.sessions.settings;

/**
 * Four consecutive values, assigned at class initialization rather than as constants.
 */
public final class SettingsResIdsB {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;
    public static final int fourthId;

    static {
        firstId = 2131427464;
        secondId = 2131427465;
        thirdId = 2131427466;
        fourthId = 2131427467;
    }
}
