/*
 * Base fragment that hands out a component-aware context and injects itself when attached. Both
 * onAttach overloads build the context wrapper once through ensureContext and then call inject.
 * inject fetches the component from a lazily created manager and passes this fragment to
 * ContactsFragmentInjector. getContext returns the wrapper rather than the host context, and the
 * layout inflater is cloned with a wrapped context.
 */
package co.telravik.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import util.Casts;
import util.ComponentProvider;
import util.Preconditions;

public abstract class ContactsHiltFragment extends Fragment
        implements ComponentProvider {
    private ContextWrapper contextWrapper;
    /**
     * Read from the host context when the wrapper is built. When true, getContext returns the
     * existing wrapper even after the host context is gone.
     */
    private boolean disableGetContextFix;
    private volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;

    private final Object componentLock = new Object();


    private boolean injected = false;

    ContactsHiltFragment() {

    }
    // Wraps the host context once so the fragment hands out the component-aware context.
    private void ensureContext() {
        if (contextWrapper == null) {
            contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // Re-attaching is allowed only to the same activity the existing wrapper was built from; a
        // different activity throws IllegalStateException.
        Preconditions.checkState(
                contextWrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        ensureContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        inject();
    }

    @Override
    public Context getContext() {
        // After detach the host context is null, so this returns null unless the fix is disabled,
        // in which case the earlier wrapper is returned.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        ensureContext();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater so that inflated views receive a context wrapped around this
        // fragment rather than the plain host context.
        return inflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final dagger.hilt.android.internal.managers.FragmentComponentManager getFragmentComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createFragmentComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected dagger.hilt.android.internal.managers.FragmentComponentManager createFragmentComponentManager() {
        return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
    }

    protected void inject() {
        // Injection runs at most once, so later onAttach calls do nothing here.
        if (!injected) {
            injected = true;
            ((ContactsFragmentInjector) getComponent()).injectFragment(Casts.unsafeCast(this));
        }
    }

    @Override
    public final Object getComponent() {
        return getFragmentComponentManager().generatedComponent();
    }

}
