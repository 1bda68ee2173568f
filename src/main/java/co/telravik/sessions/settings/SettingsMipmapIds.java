package co.telravik.sessions.settings;

/**
 * Same value as AddSessionMipmapIds.icCloseBlack24dp; not a compile-time constant.
 */
public final class SettingsMipmapIds {
    public static final int icCloseBlack24dp;

    static {
        icCloseBlack24dp = 2131623938;
    }
}
