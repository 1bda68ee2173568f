/*
 * Builds the whole object graph by hand, in nested component classes that mirror the Android
 * scopes. AppComponentImpl keeps the app-wide UserLocalStore, UsersCache and IsFollowingCache
 * behind caching providers. It hands out ActivityRetainedCImpl objects, which hand out
 * ActivityCImpl objects, which hand out FragmentCImpl objects, and each child keeps references to
 * its parents. The activity and fragment factory methods create new clients, transformers and
 * presenters on every call, reaching back into parent components for the shared singletons. Each
 * inject call assigns the target's fields through the static field injector helpers.
 */
package co.telravik.sessions;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import co.telravik.contacts.ContactsActivity;
import co.telravik.contacts.ContactsFragment;
import co.telravik.contacts.ContactsFragmentHelper;
import co.telravik.contacts.ContactsPresenter;
import co.telravik.contacts.ContactsTransformer;
import co.telravik.sessions.addsession.AddSessionActivity;
import co.telravik.sessions.addsession.AddSessionFragmentInjections;
import co.telravik.sessions.addsession.AddSessionPresenter;
import co.telravik.sessions.addsession.AddSessionTransformer;
import co.telravik.sessions.addsession.FirestoreAddSessionClient;
import co.telravik.sessions.addsession.SessionFormFragment;
import co.telravik.sessions.settings.SettingsActivity;
import co.telravik.sessions.settings.SettingsFragment;
import co.telravik.sessions.settings.SettingsFragmentInjections;
import co.telravik.sessions.settings.SettingsPresenter;
import co.telravik.sessions.signin.SignInActivity;

import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

import app.deleteuser.DeleteUserTransformer;

import app.auth.FirebaseAuthSession;

import app.comments.FirestoreAddCommentClient;
import app.comments.AddCommentTransformer;
import app.comments.CommentsFeature;
import comments.CommentsFieldInjector;
import app.comments.CommentsFragment;
import app.comments.CommentsTransformer;
import app.comments.DeleteCommentTransformer;
import app.comments.FetchCommentsClient;
import app.comments.FirestoreDeleteCommentClient;

import discover.FollowSearchFieldInjector;
import app.follow.FollowSearchFragment;
import app.follow.FollowPresenter;

import editprofile.EditProfileFieldInjector;
import editprofile.EditProfileFragment;
import editprofile.EditProfilePresenter;
import editprofile.ProfilePicUploader;
import editprofile.ProfilePicTransformer;

import app.editsession.EditSessionUseCase;
import app.editsession.FirestoreEditSessionClient;

import feed.FeedFieldInjector;
import feed.FeedFragment;
import feed.FeedPresenter;
import feed.SessionTransformer;
import feed.SessionLoader;

import app.profile.FollowTransformer;
import app.likes.unfollow.FollowProcessor;
import app.likes.unfollow.UnfollowTransformer;

import app.social.followers.FollowersSource;

import app.social.following.FollowingSource;

import app.following.IsFollowingCache;
import app.following.IsFollowingClient;
import app.following.IsFollowingRepository;

import app.likes.FirestoreLikesRepository;
import app.likes.FollowController;
import likes.LikesFieldInjector;
import app.likes.LikesFragment;
import app.likes.LikesRefreshTransformer;

import app.signin.ui.PasswordAuthClient;
import login.PasswordSignInFieldInjector;
import app.signin.ui.PasswordSignInFragment;

import notifications.NotificationListener;
import notifications.FirestoreNotificationRepository;
import notifications.NotificationsClient;
import notifications.NotificationsFieldInjector;
import notifications.NotificationsFragment;
import notifications.NotificationsPresenter;

import app.notify.NotificationTokenSync;

import app.profile.ProfileFeature;
import app.profile.ProfileFragment;
import profile.ProfileFragmentFieldInjector;
import app.profile.ProfileRefreshTransformer;
import app.profile.SessionActionTransformer;

import app.like.FirestoreLikeClient;
import app.like.LikeTransformer;
import app.like.SessionLoadTransformer;

import follow.FirestoreFollowClient;
import follow.FirestoreUnfollowClient;
import follow.FollowClient;
import follow.UnfollowClient;

import app.search.AlgoliaUserSearch;
import app.search.UserSearchTransformer;

import app.sessions.FirestoreSessionJoiner;
import app.sessions.FirestoreSessionFeed;

import app.logout.LogoutTransformer;

import signup.InstrumentFieldInjector;
import app.signup.InstrumentFragment;

import social.FollowersFieldInjector;
import followers.FollowersFragment;
import followers.FollowersPresenter;
import followers.FollowersTransformer;
import followers.FollowingTransformer;

import app.suggest.SuggestedUsersRepositoryImpl;
import app.suggest.UserFollowStateTransformer;
import app.suggest.UsersCache;

import app.user.CachingUserRepository;
import app.user.FirebaseUserClient;
import app.user.UserLocalStore;

// Root Dagger/Hilt component for the app. Provides builders for the Android
// entry points (Application, Activity, Fragment) and wires the dependency graph.
//
public final class SessionsComponent {

  /**
   * Called by BaseSessionsApplication's component supplier; each call starts an independent
   * builder.
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Required before build(); it is the source of the application context that UserLocalStore
     * receives.
     */
    private ApplicationContextModule appModule;

    private Builder() {
    }

    public Builder appModule(
        ApplicationContextModule appModule) {
      // Null is rejected here with an exception, instead of failing later somewhere inside the
      // graph.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppInjectorBase build() {
      // Throws if appModule() was never called, so a component without an application context
      // cannot be created.
      Preconditions.checkBuilderRequirement(appModule, ApplicationContextModule.class);
      // Each build() yields a separate AppComponentImpl with its own singletons, so two builds
      // would not share a UserLocalStore or the caches.
      return new AppComponentImpl(appModule);
    }
  }

  /**
   * Builder for the activity component. ActivityRetainedCImpl fixes the parent components when it
   * creates the builder, while the activity must be supplied before build().
   */
  private static final class ActivityCBuilder implements ActivityComponentBuilder {
    private final AppComponentImpl singletonComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private Activity activity;

    private ActivityCBuilder(AppComponentImpl singletonComponent,
        ActivityRetainedCImpl activityRetainedComponent) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Null is refused up front; build() still checks separately that this method was called at
      // all.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityInjectorBase build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonComponent, activityRetainedComponent, activity);
    }
  }

  /**
   * Builder for the per-fragment component, created by ActivityCImpl.fragmentComponentBuilder()
   * with all three parent components already bound.
   */
  private static final class FragmentCBuilder implements FragmentComponentBuilder {
    private final AppComponentImpl singletonComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private final ActivityCImpl activityComponent;

    private Fragment fragment;

    private FragmentCBuilder(AppComponentImpl singletonComponent,
        ActivityRetainedCImpl activityRetainedComponent, ActivityCImpl activityComponent) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public FragmentInjectorBase build() {
      // Throws when fragment() was never called, following the same rule as the activity builder.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonComponent, activityRetainedComponent, activityComponent, fragment);
    }
  }

  /**
   * Needs no input beyond the app component, so build() can be called right away.
   */
  private static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    private final AppComponentImpl singletonComponent;

    private ActivityRetainedCBuilder(AppComponentImpl singletonComponent) {
      this.singletonComponent = singletonComponent;
    }

    @Override
    public ActivityRetainedInjectorBase build() {
      // Every build returns a fresh ActivityRetainedCImpl with its own lifecycle provider.
      return new ActivityRetainedCImpl(singletonComponent);
    }
  }

  /**
   * Activity-level component. Besides handling activity injection, it owns the factory methods for
   * follow, unfollow, is-following and suggested-user objects, which FragmentCImpl reaches through
   * its activityComponent field.
   */
  private static final class ActivityCImpl extends ActivityInjectorBase {
    private final AppComponentImpl singletonComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    /**
     * Self reference handed to each FragmentCBuilder, so fragment components call back into this
     * object's factory methods.
     */
    private final ActivityCImpl activityComponent = this;

    private ActivityCImpl(AppComponentImpl singletonComponent,
        ActivityRetainedCImpl activityRetainedComponent, Activity activityParam) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    /**
     * Reached from BaseLaunchActivity.inject() after it casts the activity component to
     * LaunchActivityInjector.
     */
    @Override
    public void inject(LaunchActivity activity) {
      injectLaunchActivity(activity);
    }

    @Override
    public void inject(SignInActivity activity) {
    }

    @Override
    public void inject(SettingsActivity activity) {
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Returns a new builder on every call, but all fragments under this activity share this
      // ActivityCImpl and its parents.
      return new FragmentCBuilder(singletonComponent, activityRetainedComponent, activityComponent);
    }

    @Override
    public void injectActivity(ContactsActivity activity) {
    }

    /**
     * Reached from BaseHomeActivity.inject() through its cast to HomeActivityInjector.
     */
    @Override
    public void inject(HomeActivity activity) {
      injectHomeActivity(activity);
    }

    @Override
    public void inject(AddSessionActivity activity) {
    }

    /**
     * Sets the NotificationListener, built fresh for every injection, then returns the same
     * instance it was given.
     */
    private HomeActivity injectHomeActivity(HomeActivity instance) {
      HomeActivityFieldInjector.injectNotificationListener(instance, newNotificationListener());
      return instance;
    }

    /**
     * The three fields are independent, so their order does not matter. Everything is built fresh
     * except the shared UserLocalStore and UsersCache underneath.
     */
    private LaunchActivity injectLaunchActivity(LaunchActivity instance) {
      LaunchActivityFieldInjector.injectUserClient(instance, singletonComponent.newFirebaseUserClient());
      LaunchActivityFieldInjector.injectAuthClient(instance, new FirebaseAuthSession());
      LaunchActivityFieldInjector.injectSuggestedUsersRepository(instance, newSuggestedUsersRepository());
      return instance;
    }

    /**
     * Each listener gets its own FirebaseAuthSession rather than a shared one.
     */
    private NotificationListener newNotificationListener() {
      return new NotificationListener(new FirebaseAuthSession());
    }

    /**
     * Used by FragmentCImpl's follow transformers. Each client is new, but every client built here
     * points at the same app-wide UserLocalStore and IsFollowingCache.
     */
    private FollowClient newFollowClient() {
      return new FirestoreFollowClient(singletonComponent.userLocalStoreProvider.get(), singletonComponent.isFollowingCacheProvider.get());
    }

    /**
     * Called once for each IsFollowingRepository built in FragmentCImpl, so the client and that
     * repository end up holding the same IsFollowingCache.
     */
    private IsFollowingClient newIsFollowingClient() {
      return new IsFollowingClient(new FirebaseAuthSession(), singletonComponent.isFollowingCacheProvider.get());
    }

    /**
     * Builds a SuggestedUsersRepositoryImpl for LaunchActivity and for UserFollowStateTransformer.
     * Each call is a new object over the single app-wide UsersCache.
     */
    private SuggestedUsersRepositoryImpl newSuggestedUsersRepository() {
      return new SuggestedUsersRepositoryImpl(singletonComponent.usersCacheProvider.get(), singletonComponent.newCachingUserRepository(), new AlgoliaUserSearch());
    }

    /**
     * Counterpart of newFollowClient for unfollowing, built over the same two shared objects; both
     * UnfollowTransformer types in FragmentCImpl use it.
     */
    private UnfollowClient newUnfollowClient() {
      return new FirestoreUnfollowClient(singletonComponent.userLocalStoreProvider.get(), singletonComponent.isFollowingCacheProvider.get());
    }
  }

  /**
   * Per-fragment component. Each public inject method routes to a private injectX method, which
   * builds the fragment's collaborators and assigns them with that fragment's static field
   * injector. Shared singletons come from singletonComponent, and the follow-related clients come
   * from activityComponent.
   */
  private static final class FragmentCImpl extends FragmentInjectorBase {
    private final AppComponentImpl singletonComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private final ActivityCImpl activityComponent;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(AppComponentImpl singletonComponent,
        ActivityRetainedCImpl activityRetainedComponent, ActivityCImpl activityComponent,
        Fragment fragmentParam) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
    }

    @Override
    public void inject(FollowSearchFragment fragment) {
      injectFollowSearchFragment(fragment);
    }

    @Override
    public void inject(LikesFragment fragment) {
      injectLikesFragment(fragment);
    }

    @Override
    public void inject(FeedFragment fragment) {
      injectFeedFragment(fragment);
    }

    @Override
    public void inject(SettingsFragment fragment) {
      injectSettingsFragment(fragment);
    }

    @Override
    public void inject(ProfileFragment fragment) {
      injectProfileFragment(fragment);
    }

    @Override
    public void inject(NotificationsFragment fragment) {
      injectNotificationsFragment(fragment);
    }

    @Override
    public void inject(FollowersFragment fragment) {
      injectFollowersFragment(fragment);
    }

    @Override
    public void inject(PasswordSignInFragment fragment) {
      injectPasswordSignInFragment(fragment);
    }

    @Override
    public void inject(SessionFormFragment fragment) {
      injectSessionFormFragment(fragment);
    }

    @Override
    public void inject(EditProfileFragment fragment) {
      injectEditProfileFragment(fragment);
    }

    @Override
    public void inject(CommentsFragment fragment) {
      injectCommentsFragment(fragment);
    }

    @Override
    public void inject(InstrumentFragment fragment) {
      injectInstrumentFragment(fragment);
    }

    /**
     * ContactsFragment is injected through a method named injectFragment rather than inject,
     * because its injector interface declares it under that name.
     */
    @Override
    public void injectFragment(ContactsFragment fragment) {
      injectContactsFragment(fragment);
    }

    /**
     * The presenter and the user cache go into separate fields, so the order of the two setters
     * carries no dependency.
     */
    private SessionFormFragment injectSessionFormFragment(SessionFormFragment instance) {
      AddSessionFragmentInjections.injectPresenter(instance, newAddSessionPresenter());
      // The user cache is the app-wide UserLocalStore instance, passed as a UserCache.
      AddSessionFragmentInjections.injectUserCache(instance, singletonComponent.userLocalStoreProvider.get());
      return instance;
    }

    private CommentsFragment injectCommentsFragment(CommentsFragment instance) {
      // The feature bundles the add, delete and fetch comment transformers, and the fragment also
      // receives its own auth session.
      CommentsFieldInjector.injectFeature(instance, newCommentsFeature());
      CommentsFieldInjector.injectAuthClient(instance, new FirebaseAuthSession());
      return instance;
    }

    private ContactsFragment injectContactsFragment(ContactsFragment instance) {
      ContactsFragmentHelper.inject(instance, newContactsPresenter());
      return instance;
    }

    private EditProfileFragment injectEditProfileFragment(EditProfileFragment instance) {
      EditProfileFieldInjector.inject(instance, newEditProfilePresenter());
      // This is the same shared UserLocalStore that every other user-cache field in the app
      // receives.
      EditProfileFieldInjector.injectUserCache(instance, singletonComponent.userLocalStoreProvider.get());
      return instance;
    }

    private FeedFragment injectFeedFragment(FeedFragment instance) {
      // The feed presenter and the fragment each hold separate FirebaseAuthSession objects.
      FeedFieldInjector.injectPresenter(instance, newFeedPresenter());
      FeedFieldInjector.injectAuthClient(instance, new FirebaseAuthSession());
      return instance;
    }

    private FollowSearchFragment injectFollowSearchFragment(FollowSearchFragment instance) {
      FollowSearchFieldInjector.inject(instance, newFollowSearchPresenter());
      return instance;
    }

    private FollowersFragment injectFollowersFragment(FollowersFragment instance) {
      FollowersFieldInjector.inject(instance, newFollowersPresenter());
      return instance;
    }

    private InstrumentFragment injectInstrumentFragment(InstrumentFragment instance) {
      // InstrumentFragment receives a FirebaseUserClient directly, not a presenter.
      InstrumentFieldInjector.inject(instance, singletonComponent.newFirebaseUserClient());
      return instance;
    }

    private LikesFragment injectLikesFragment(LikesFragment instance) {
      // The value injected here is the FollowController built by newLikesController().
      LikesFieldInjector.inject(instance, newLikesController());
      return instance;
    }

    private NotificationsFragment injectNotificationsFragment(NotificationsFragment instance) {
      NotificationsFieldInjector.inject(instance, newNotificationsPresenter());
      return instance;
    }

    private PasswordSignInFragment injectPasswordSignInFragment(PasswordSignInFragment instance) {
      // PasswordAuthClient is built with no arguments, while the user client shares the app-wide
      // UserLocalStore.
      PasswordSignInFieldInjector.injectPasswordAuthClient(instance, new PasswordAuthClient());
      PasswordSignInFieldInjector.injectUserClient(instance, singletonComponent.newFirebaseUserClient());
      return instance;
    }

    private ProfileFragment injectProfileFragment(ProfileFragment instance) {
      // The presenter slot receives a ProfileFeature, and the fragment also gets an auth session
      // plus the shared UserLocalStore as its user cache.
      ProfileFragmentFieldInjector.injectPresenter(instance, newProfileFeature());
      ProfileFragmentFieldInjector.injectAuthClient(instance, new FirebaseAuthSession());
      ProfileFragmentFieldInjector.injectUserCache(instance, singletonComponent.userLocalStoreProvider.get());
      return instance;
    }

    private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
      // The logout and account-delete paths inside SettingsPresenter hold the same UserLocalStore
      // that is passed here as the user cache.
      SettingsFragmentInjections.injectPresenter(instance, newSettingsPresenter());
      SettingsFragmentInjections.injectUserCache(instance, singletonComponent.userLocalStoreProvider.get());
      return instance;
    }

    /**
     * Each loader gets a fresh FirestoreSessionFeed, so the feed and the profile refresh each work
     * through their own session client.
     */
    private SessionLoader newSessionLoader() {
      return new SessionLoader(newSessionsClient(), new FirebaseAuthSession());
    }

    private FollowPresenter newFollowSearchPresenter() {
      // For one FollowSearchFragment, this builds two IsFollowingRepository objects, one inside
      // UserFollowStateTransformer and one inside UserSearchTransformer, each with its own
      // IsFollowingClient. All of them, and the presenter itself, share the single
      // IsFollowingCache from the app component.
      return new FollowPresenter(newSuggestedUsersTransformer(), newUserSearchTransformer(), newFollowTransformer(), newUnfollowTransformer(), singletonComponent.isFollowingCacheProvider.get());
    }

    private FollowProcessor newFollowTransformer() {
      // Returns a FollowProcessor whose follow client comes from the activity component and whose
      // CachingUserRepository is newly built.
      return new FollowProcessor(activityComponent.newFollowClient(), singletonComponent.newCachingUserRepository());
    }

    private FollowersPresenter newFollowersPresenter() {
      // The following list and the followers list each get their own IsFollowingRepository. Every
      // IsFollowingCache reference in this tree, including the one passed directly, is the same
      // app-wide instance.
      return new FollowersPresenter(newFollowingTransformer(), newFollowersTransformer(), newFollowTransformer(), newUnfollowTransformer(), singletonComponent.isFollowingCacheProvider.get());
    }

    private FollowingTransformer newFollowingTransformer() {
      return new FollowingTransformer(new FirebaseAuthSession(), new FollowingSource(), newIsFollowingRepository());
    }

    private FollowersTransformer newFollowersTransformer() {
      return new FollowersTransformer(new FirebaseAuthSession(), new FollowersSource(), newIsFollowingRepository());
    }

    private IsFollowingRepository newIsFollowingRepository() {
      // Every call builds a new repository and a new IsFollowingClient, yet both receive the same
      // IsFollowingCache, so building many repositories does not multiply the cache.
      return new IsFollowingRepository(new FirebaseAuthSession(), activityComponent.newIsFollowingClient(), singletonComponent.isFollowingCacheProvider.get());
    }

    private LikeTransformer newLikeTransformer() {
      // LikeTransformer pairs a fresh CachingUserRepository with a new FirestoreLikeClient.
      return new LikeTransformer(singletonComponent.newCachingUserRepository(), new FirestoreLikeClient());
    }

    private FollowController newLikesController() {
      // Builds the FollowController injected into LikesFragment from a likes refresh transformer,
      // the follow and unfollow transformers, and the shared IsFollowingCache.
      return new FollowController(newLikesRefreshTransformer(), newFollowTransformer(), newUnfollowTransformer(), singletonComponent.isFollowingCacheProvider.get());
    }

    private LikesRefreshTransformer newLikesRefreshTransformer() {
      // FirestoreLikesRepository takes no constructor arguments, and each call gets a new
      // IsFollowingRepository.
      return new LikesRefreshTransformer(new FirebaseAuthSession(), new FirestoreLikesRepository(), newIsFollowingRepository());
    }

    private NotificationsPresenter newNotificationsPresenter() {
      return new NotificationsPresenter(newNotificationsClient());
    }

    private SessionActionTransformer newSessionActionTransformer() {
      // Wraps the FirestoreSessionJoiner returned by newSessionActionClient().
      return new SessionActionTransformer(newSessionActionClient());
    }

    private FollowTransformer newProfileFollowTransformer() {
      // Profile screens use app.profile.FollowTransformer, while follow search, followers and
      // likes use the FollowProcessor from newFollowTransformer(); both take the activity
      // component's follow client.
      return new FollowTransformer(activityComponent.newFollowClient(), singletonComponent.newCachingUserRepository());
    }

    private ProfilePicUploader newProfilePicClient() {
      // The uploader holds the shared UserLocalStore.
      return new ProfilePicUploader(singletonComponent.userLocalStoreProvider.get());
    }

    private ProfileFeature newProfileFeature() {
      // The arguments are positional: refresh, follow, unfollow, session action, like, then the
      // SessionLoadTransformer from newUnlikeTransformer().
      return new ProfileFeature(newProfileRefreshTransformer(), newProfileFollowTransformer(), newProfileUnfollowTransformer(), newSessionActionTransformer(), newLikeTransformer(), newUnlikeTransformer());
    }

    private ProfileRefreshTransformer newProfileRefreshTransformer() {
      // Gets its own FirestoreSessionFeed and IsFollowingRepository, plus a new
      // CachingUserRepository.
      return new ProfileRefreshTransformer(new FirebaseAuthSession(), singletonComponent.newCachingUserRepository(), newSessionsClient(), newIsFollowingRepository());
    }

    private app.profile.UnfollowTransformer newProfileUnfollowTransformer() {
      // Fully qualified because the imported UnfollowTransformer is
      // app.likes.unfollow.UnfollowTransformer, a different type with the same simple name.
      return new app.profile.UnfollowTransformer(activityComponent.newUnfollowClient(), singletonComponent.newCachingUserRepository());
    }

    private FirestoreAddSessionClient newAddSessionClient() {
      // The add, join and edit session clients are built the same way, each from a new auth
      // session plus the shared UserLocalStore.
      return new FirestoreAddSessionClient(new FirebaseAuthSession(), singletonComponent.userLocalStoreProvider.get());
    }

    private FirestoreSessionJoiner newSessionActionClient() {
      return new FirestoreSessionJoiner(new FirebaseAuthSession(), singletonComponent.userLocalStoreProvider.get());
    }

    private FirestoreEditSessionClient newEditSessionClient() {
      return new FirestoreEditSessionClient(new FirebaseAuthSession(), singletonComponent.userLocalStoreProvider.get());
    }

    private NotificationsClient newNotificationsClient() {
      // The declared type is the NotificationsClient interface, and
      // FirestoreNotificationRepository is the implementation chosen here.
      return new FirestoreNotificationRepository(new FirebaseAuthSession());
    }

    private FirestoreSessionFeed newSessionsClient() {
      return new FirestoreSessionFeed(new FirebaseAuthSession());
    }

    private UserSearchTransformer newUserSearchTransformer() {
      // Each call gets a new AlgoliaUserSearch and a new IsFollowingRepository.
      return new UserSearchTransformer(new FirebaseAuthSession(), new AlgoliaUserSearch(), newIsFollowingRepository());
    }

    private SettingsPresenter newSettingsPresenter() {
      // The account-deletion and sign-out transformers are the two inputs, and both carry the
      // app-wide stores.
      return new SettingsPresenter(newAccountDeleter(), newSignOutTransformer());
    }

    private LogoutTransformer newSignOutTransformer() {
      // LogoutTransformer receives all three app-wide singletons, the same instances held by the
      // clients, repositories and presenters elsewhere in the graph.
      return new LogoutTransformer(new FirebaseAuthSession(), singletonComponent.userLocalStoreProvider.get(), singletonComponent.isFollowingCacheProvider.get(), singletonComponent.usersCacheProvider.get());
    }

    private UserFollowStateTransformer newSuggestedUsersTransformer() {
      // Goes through the activity component for the suggested-users repository, so it shares the
      // app-wide UsersCache that LaunchActivity's repository also uses.
      return new UserFollowStateTransformer(activityComponent.newSuggestedUsersRepository(), newIsFollowingRepository(), new FirebaseAuthSession());
    }

    private AddCommentTransformer newAddCommentTransformer() {
      return new AddCommentTransformer(singletonComponent.newCachingUserRepository(), new FirestoreAddCommentClient());
    }

    private UnfollowTransformer newUnfollowTransformer() {
      // This builds app.likes.unfollow.UnfollowTransformer, which is separate from the profile
      // variant built by newProfileUnfollowTransformer().
      return new UnfollowTransformer(activityComponent.newUnfollowClient(), singletonComponent.newCachingUserRepository());
    }

    private AddSessionPresenter newAddSessionPresenter() {
      // The add and edit transformers each get their own CachingUserRepository and a client over
      // the shared UserLocalStore.
      return new AddSessionPresenter(newAddSessionTransformer(), newEditSessionTransformer());
    }

    private SessionLoadTransformer newUnlikeTransformer() {
      // newUnlikeTransformer returns a SessionLoadTransformer, built from the same two kinds of
      // input as LikeTransformer.
      return new SessionLoadTransformer(singletonComponent.newCachingUserRepository(), new FirestoreLikeClient());
    }

    private AddSessionTransformer newAddSessionTransformer() {
      return new AddSessionTransformer(newAddSessionClient(), singletonComponent.newCachingUserRepository());
    }

    private CommentsFeature newCommentsFeature() {
      // Only the add path gets a CachingUserRepository; the delete and fetch paths wrap clients
      // built with no arguments.
      return new CommentsFeature(newAddCommentTransformer(), newDeleteCommentTransformer(), newCommentsTransformer());
    }

    private CommentsTransformer newCommentsTransformer() {
      return new CommentsTransformer(new FetchCommentsClient());
    }

    private ContactsPresenter newContactsPresenter() {
      // ContactsTransformer takes no dependencies, so the contacts presenter touches none of the
      // app-wide singletons.
      return new ContactsPresenter(new ContactsTransformer());
    }

    private DeleteCommentTransformer newDeleteCommentTransformer() {
      return new DeleteCommentTransformer(new FirestoreDeleteCommentClient());
    }

    private DeleteUserTransformer newAccountDeleter() {
      // Like LogoutTransformer, it gets all three app-wide singletons, plus a FirebaseUserClient
      // and an auth session.
      return new DeleteUserTransformer(singletonComponent.newFirebaseUserClient(), new FirebaseAuthSession(), singletonComponent.userLocalStoreProvider.get(), singletonComponent.isFollowingCacheProvider.get(), singletonComponent.usersCacheProvider.get());
    }

    private EditProfilePresenter newEditProfilePresenter() {
      return new EditProfilePresenter(newProfilePicTransformer());
    }

    private EditSessionUseCase newEditSessionTransformer() {
      // EditSessionUseCase serves as the edit transformer in AddSessionPresenter, beside the add
      // transformer.
      return new EditSessionUseCase(newEditSessionClient(), singletonComponent.newCachingUserRepository());
    }

    private ProfilePicTransformer newProfilePicTransformer() {
      // Combines a FirebaseUserClient with a ProfilePicUploader, and both sit on the shared
      // UserLocalStore.
      return new ProfilePicTransformer(singletonComponent.newFirebaseUserClient(), newProfilePicClient());
    }

    private SessionTransformer newFeedSessionActionTransformer() {
      // The feed wraps the same kind of joiner client in a SessionTransformer, whereas the profile
      // wraps it in a SessionActionTransformer.
      return new SessionTransformer(newSessionActionClient());
    }

    /**
     * The feed's like and unlike transformers each get their own CachingUserRepository from
     * newCachingUserRepository().
     */
    private FeedPresenter newFeedPresenter() {
      return new FeedPresenter(newSessionLoader(), newFeedSessionActionTransformer(), newLikeTransformer(), newUnlikeTransformer());
    }
  }

  /**
   * Component between the app and activity components. Its one binding is the
   * ActivityRetainedLifecycle; otherwise it passes the app component on to the activity builders.
   */
  private static final class ActivityRetainedCImpl extends ActivityRetainedInjectorBase {
    private final AppComponentImpl singletonComponent;

    /**
     * Self reference passed to SwitchingProvider and ActivityCBuilder.
     */
    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Assigned in initialize(); after that it returns one lifecycle object for the life of this
     * component.
     */
    private Provider<ActivityRetainedLifecycle> lifecycleProvider;

    private ActivityRetainedCImpl(AppComponentImpl singletonComponent) {
      this.singletonComponent = singletonComponent;
      // Runs in the constructor so the provider exists before getActivityRetainedLifecycle() can
      // be called.
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // Id 0 selects the lifecycle case in SwitchingProvider.get(); the DoubleCheck wrapper calls
      // that at most once and caches the result.
      this.lifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonComponent, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call returns a new builder bound to this retained component and the app component.
      return new ActivityCBuilder(singletonComponent, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The first call creates the lifecycle, and later calls return the cached one.
      return lifecycleProvider.get();
    }

    /**
     * Picks a binding by integer id instead of using one provider class per binding; this one has
     * a single case, id 0.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final AppComponentImpl singletonComponent;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(AppComponentImpl singletonComponent,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Reached only when a provider was created with an id that has no case; the id becomes
          // the error's message.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Application-level component. It owns the three app-wide singletons, injects SessionsApp,
   * answers the fragment context flag query and creates retained components. Its user client and
   * repository factories are called from both ActivityCImpl and FragmentCImpl.
   */
  private static final class AppComponentImpl extends AppInjectorBase {
    private final ApplicationContextModule appModule;

    /**
     * Self reference given to each SwitchingProvider and retained builder; the providers read
     * appModule through it.
     */
    private final AppComponentImpl self = this;

    /**
     * The three providers are set in initialize(), and from then on each get() returns the same
     * instance.
     */
    private Provider<UserLocalStore> userLocalStoreProvider;

    private Provider<UsersCache> usersCacheProvider;

    private Provider<IsFollowingCache> isFollowingCacheProvider;

    private AppComponentImpl(ApplicationContextModule appModuleParam) {
      this.appModule = appModuleParam;
      // The providers must exist before any factory method or inject call runs, so they are set up
      // in the constructor.
      initialize(appModuleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule appModuleParam) {
      // The ids map to the switch cases: 0 gives UserLocalStore, 1 gives UsersCache and 2 gives
      // IsFollowingCache. Mismatching an id with its type parameter would hand out an object of
      // the wrong class, which fails only where that object is used.
      this.userLocalStoreProvider = DoubleCheck.provider(new SwitchingProvider<UserLocalStore>(self, 0));
      this.usersCacheProvider = DoubleCheck.provider(new SwitchingProvider<UsersCache>(self, 1));
      this.isFollowingCacheProvider = DoubleCheck.provider(new SwitchingProvider<IsFollowingCache>(self, 2));
    }

    @Override
    public void inject(SessionsApp app) {
      injectSessionsApp(app);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // An immutable empty set is the whole answer; nothing is added to it.
      return ImmutableSet.of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call yields a new retained builder over this app component.
      return new ActivityRetainedCBuilder(self);
    }

    private SessionsApp injectSessionsApp(SessionsApp instance) {
      // SessionsApp gets a NotificationTokenSync built over the shared UserLocalStore and a fresh
      // FirebaseUserClient.
      SessionsAppFieldInjector.injectNotificationTokenSync(instance, newNotificationTokenSync());
      return instance;
    }

    private FirebaseUserClient newFirebaseUserClient() {
      // Every call builds a new client and a new auth session; only the UserLocalStore is shared.
      return new FirebaseUserClient(new FirebaseAuthSession(), userLocalStoreProvider.get());
    }

    private CachingUserRepository newCachingUserRepository() {
      // One call creates a CachingUserRepository, a FirebaseUserClient inside it, and two
      // FirebaseAuthSession objects, one for the client and one for the repository. Both the
      // client and the repository get the same UserLocalStore.
      return new CachingUserRepository(newFirebaseUserClient(), new FirebaseAuthSession(), userLocalStoreProvider.get());
    }

    private NotificationTokenSync newNotificationTokenSync() {
      return new NotificationTokenSync(userLocalStoreProvider.get(), newFirebaseUserClient());
    }

    /**
     * App-level switch provider in which the id picks which singleton to build; the DoubleCheck
     * wrappers in initialize() make each case run at most once.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final AppComponentImpl singletonComponent;

      private final int id;

      SwitchingProvider(AppComponentImpl singletonComponent, int id) {
        this.singletonComponent = singletonComponent;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // app.user.UserLocalStore
          // The store is built from the context held by ApplicationContextModule, which
          // BaseSessionsApplication created over the application.
          return (T) new UserLocalStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.appModule));

          case 1: // app.suggest.UsersCache
          // Both caches are built with no constructor arguments.
          return (T) new UsersCache();

          case 2: // app.following.IsFollowingCache
          return (T) new IsFollowingCache();

          // Ids outside 0 to 2 have no binding here and throw with the id as the message.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
