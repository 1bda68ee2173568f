/*
 * Builds the rows of a profile list, with one ViewHolder subtype for each kind of row. The adapter
 * must pair each holder with the ProfileListItem subtype it expects, because each bind casts the
 * item to that subtype. A post row hands its session to a wrapped SessionViewHolder. The profile
 * info row fills in the user's details, follow controls, practice charts and avatar. Follow-button
 * clicks go into a shared relay, and the other clicks go to callbacks.
 */
package app.profile

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.charts.setMonthlyPracticeData
import app.charts.setWeeklyPracticeData
import app.sessions.SessionViewHolder
import app.sessions.SessionViewModel
import app.util.bindAvatar
import app.util.formatDurationShort
import app.util.formatLong
import app.likes.unfollow.FollowState
import co.telravik.sessions.R
import com.github.mikephil.charting.charts.BarChart
import session.model.MiniUser

/**
 * Every subclass receives the general item type here and casts it to the subtype it needs.
 */
sealed class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  abstract fun bind(profileListItem: ProfileListItem)

  class PostViewHolder(
    itemView: View,
    onMoreClick: (sessionViewModel: SessionViewModel) -> Unit,
    likeClick: (sessionViewModel: SessionViewModel) -> Unit,
    unlikeClick: (sessionViewModel: SessionViewModel) -> Unit,
    likesClick: (sessionViewModel: SessionViewModel) -> Unit,
    commentsClick: (uid: String, sessionId: String) -> Unit
  ) : ProfileViewHolder(itemView) {
    // Built once per holder and reused for every bind. The five click callbacks are passed through
    // unchanged.
    private val postView = SessionViewHolder(
      itemView = itemView,
      onMoreClick = onMoreClick,
      likeClick = likeClick,
      unlikeClick = unlikeClick,
      likesClick = likesClick,
      commentsClick = commentsClick
    )

    override fun bind(profileListItem: ProfileListItem) {
      // Throws ClassCastException if the adapter binds this holder to anything other than a
      // SessionItem.
      val sessionViewModel = (profileListItem as ProfileListItem.SessionItem).sessionViewModel
      postView.bind(sessionViewModel)
    }
  }

  class PlaceholderViewHolder(itemView: View) : ProfileViewHolder(itemView) {
    /**
     * Binding leaves the inflated layout exactly as it is, whatever item is passed.
     */
    override fun bind(profileListItem: ProfileListItem) {

    }
  }

  class ProfileInfoViewHolder(
    itemView: View,
    private val onFollowersClick: (userId: String) -> Unit,
    private val onFollowingClick: (userId: String) -> Unit,
    private val onFollowingTextClick: (miniUser: MiniUser) -> Unit,
    private val followClicksRelay: com.jakewharton.rxrelay2.PublishRelay<MiniUser>
  ) : ProfileViewHolder(itemView) {

    /**
     * Each view is looked up once, when the holder is built, and reused on every bind.
     */
    private val locationText: TextView = itemView.findViewById(R.id.profile_location)
    private val instrumentText: TextView = itemView.findViewById(R.id.profile_instrument)
    private val bioText: TextView = itemView.findViewById(R.id.profile_bio)

    private val followersCountText: TextView = itemView.findViewById(R.id.profile_followers_value)
    private val followingCountText: TextView = itemView.findViewById(R.id.profile_following_value)

    private val followersBackground: View = itemView.findViewById(R.id.profile_followers_background)
    private val followingBackground: View = itemView.findViewById(R.id.profile_following_background)

    private val followingText: TextView = itemView.findViewById(R.id.profile_following_text)
    private val followButton: Button = itemView.findViewById(R.id.profile_follow_button)

    private val weeklyPracticeChart: BarChart = itemView.findViewById(R.id.stats_weekly_practice_chart)
    private val monthlyPracticeChart: BarChart = itemView.findViewById(R.id.stats_monthly_practice_chart)
    private val totalPracticeTimeText: TextView = itemView.findViewById(R.id.stats_total_practice_time_value)
    private val totalSessionsText: TextView = itemView.findViewById(R.id.stats_total_sessions_value)

    private val profilePicView: ImageView = itemView.findViewById(R.id.profile_profile_pic)
    private val profilePicLetterText: TextView = itemView.findViewById(R.id.profile_profile_pic_letter)

    override fun bind(profileListItem: ProfileListItem) {
      val userItem = profileListItem as ProfileListItem.UserItem
      val user = userItem.user

      // A null or empty value sets the view to GONE so it takes no space. A recycled holder sets
      // it back to VISIBLE when the next user has a value.
      when {
        user.location.isNullOrEmpty() -> locationText.visibility = View.GONE
        else -> {
          locationText.visibility = View.VISIBLE
          locationText.text = user.location
        }
      }

      when {
        user.instrument.isNullOrEmpty() -> instrumentText.visibility = View.GONE
        else -> {
          instrumentText.visibility = View.VISIBLE
          instrumentText.text = user.instrument
        }
      }

      when {
        user.bio.isNullOrEmpty() -> bioText.visibility = View.GONE
        else -> {
          bioText.visibility = View.VISIBLE
          bioText.text = user.bio
        }
      }

      followersCountText.text = user.followersCount.formatLong()
      followingCountText.text = user.followingCount.formatLong()

      // The listeners are replaced on each bind, so they capture this user's uid rather than the
      // uid of the user the recycled holder showed before.
      followersBackground.setOnClickListener {
        onFollowersClick(user.uid)
      }
      followingBackground.setOnClickListener {
        onFollowingClick(user.uid)
      }

      // For ME both controls are GONE. In the other two states the hidden control is INVISIBLE, so
      // it keeps its space and the row stays the same size whichever control is shown.
      when (userItem.followState) {
        FollowState.ME -> {
          followButton.visibility = View.GONE
          followingText.visibility = View.GONE
        }
        FollowState.CAN_FOLLOW -> {
          followButton.visibility = View.VISIBLE
          followingText.visibility = View.INVISIBLE
        }
        FollowState.FOLLOWING -> {
          followButton.visibility = View.INVISIBLE
          followingText.visibility = View.VISIBLE
        }
      }

      // The click pushes into the shared relay, not a callback. The summary is built at click time
      // from the user captured by this bind.
      followButton.setOnClickListener {
        followClicksRelay.accept(user.toSummary())
      }

      followingText.setOnClickListener {
        onFollowingTextClick(user.toSummary())
      }

      // Weekly and monthly times feed the two bar charts, and the totals are formatted as text.
      weeklyPracticeChart.setWeeklyPracticeData(user.stats.weeklyTime)
      monthlyPracticeChart.setMonthlyPracticeData(user.stats.monthlyTime)
      val duration = user.stats.totalTime
      totalPracticeTimeText.text = duration.formatDurationShort(
        context = itemView.context
      )
      totalSessionsText.text = user.stats.totalSessions.formatLong()

      // The letter text view is passed so bindAvatar can use it along with the picture URL and
      // display name.
      profilePicView.bindAvatar(
        profilePictureUrl = user.profilePicUrl,
        userName = user.displayName,
        letterTextView = profilePicLetterText
      )
    }
  }
}
