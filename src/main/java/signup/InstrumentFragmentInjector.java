package signup;

import app.signup.InstrumentFragment;

/**
 * Implemented by the fragment component; BaseFragment injects a InstrumentFragment through it.
 */
public interface InstrumentFragmentInjector {
    void inject(InstrumentFragment fragment);
}
