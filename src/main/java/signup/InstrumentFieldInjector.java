package signup;

import app.signup.InstrumentFragment;
import app.user.UserClient;

/**
 * Sets InstrumentFragment's injected fields; the fragment component calls it once per injection.
 */
public final class InstrumentFieldInjector {
    public static void inject(InstrumentFragment instance, UserClient userClient) {
        instance.userClient = userClient;
    }
}
