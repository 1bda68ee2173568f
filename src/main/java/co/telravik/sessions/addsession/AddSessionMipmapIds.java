package co.telravik.sessions.addsession;

/**
 * Same value as SettingsMipmapIds.icCloseBlack24dp; not a compile-time constant.
 */
public final class AddSessionMipmapIds {
    public static final int icCloseBlack24dp;

    static {
        icCloseBlack24dp = 2131623938;
    }
}
