/*
 * Collects the fragment injector contracts used across the app into one abstract type.
 * SessionsComponent's FragmentCImpl extends it, so the single component object built for a
 * fragment can answer the inject call of any of these fragment types.
 */
package co.telravik.sessions;

import co.telravik.contacts.ContactsFragmentInjector;
import co.telravik.sessions.addsession.AddSessionFragmentInjector;

import comments.CommentsFragmentInjector;

import feed.FeedFragmentInjector;

import discover.FollowSearchInjector;

import likes.LikesFragmentInjector;

import notifications.NotificationsFragmentInjector;

import profile.ProfileFragmentInjector;

import editprofile.EditProfileFragmentInjector;

import social.FollowersFragmentInjector;

import co.telravik.sessions.settings.SettingsFragmentInjector;

import signup.InstrumentFragmentInjector;

import login.PasswordSignInFragmentInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Adding an interface here forces FragmentCImpl to implement its inject method, or FragmentCImpl
 * will not compile.
 */
public abstract class FragmentInjectorBase implements ContactsFragmentInjector,
    AddSessionFragmentInjector, CommentsFragmentInjector, InstrumentFragmentInjector, FeedFragmentInjector, FollowSearchInjector, LikesFragmentInjector, NotificationsFragmentInjector,
    ProfileFragmentInjector, EditProfileFragmentInjector, FollowersFragmentInjector, SettingsFragmentInjector, PasswordSignInFragmentInjector, FragmentComponent, GeneratedComponent {
}
