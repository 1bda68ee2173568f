/*
 * Static setters, one per injected LaunchActivity field, that assign values directly with no
 * checks; ActivityCImpl.injectLaunchActivity calls them.
 */
package co.telravik.sessions;

import app.auth.AuthSession;

import app.suggest.SuggestedUsersRepository;

import app.user.UserClient;

public final class LaunchActivityFieldInjector {
    /**
     * A null argument is simply stored, and a second call replaces the earlier value.
     */
    public static void injectAuthClient(LaunchActivity instance, AuthSession authClient) {
        instance.authClient = authClient;
    }

    public static void injectUserClient(LaunchActivity instance, UserClient userClient) {
        instance.userClient = userClient;
    }

    public static void injectSuggestedUsersRepository(LaunchActivity instance, SuggestedUsersRepository suggestedUsersRepository) {
        instance.suggestedUsersRepository = suggestedUsersRepository;
    }
}
