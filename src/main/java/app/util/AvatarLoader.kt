/*
 * Binds a user avatar into an ImageView. When there is a picture URL, Picasso loads it and crops
 * it to a circle, and the letter view is hidden. Otherwise the view shows a background drawable
 * tinted with a color picked from the name, and the name's first letter is shown. The tint is
 * cleared before a photo loads, so a tint left from an earlier letter avatar does not color the
 * photo.
 */
package app.util

import android.content.res.ColorStateList
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import co.telravik.sessions.R
import com.squareup.picasso.Picasso

private val avatarColors = listOf(
        R.color.avatar_color_1,
        R.color.avatar_color_2,
        R.color.avatar_color_3,
        R.color.avatar_color_4,
        R.color.avatar_color_5,
        R.color.avatar_color_6,
        R.color.avatar_color_7
)

private fun pickAvatarColor(userName: String): Int {
    // Only the name's length picks the color. For example, a 3-letter name gives seed 2 and the
    // third color, an 8-letter name gives 7 % 7 = 0, and an empty name is clamped to 0.
    val seed = Math.max(userName.length - 1, 0)
    return avatarColors[seed % avatarColors.size]
}

fun ImageView.bindAvatar(profilePictureUrl: String?, userName: String, letterTextView: TextView) {
    if (profilePictureUrl != null) {
        ImageViewCompat.setImageTintList(this, null)
        Picasso.get()
                .load(profilePictureUrl)
                .transform(CircleCropTransform())
                .into(this)
        letterTextView.visibility = View.GONE
    } else {
        setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.avatar_background, null))
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, pickAvatarColor(userName))))
        // An empty userName shows no letter.
        letterTextView.text = userName.take(1).uppercase()
        letterTextView.visibility = View.VISIBLE
    }
}

/**
 * Lets Java callers use a plain static form of bindAvatar.
 */
@JvmName("bindAvatarOf")
fun bindAvatar(view: ImageView, profilePictureUrl: String?, userName: String, letterTextView: TextView) =
        view.bindAvatar(profilePictureUrl, userName, letterTextView)

fun ImageView.bindAvatarUri(uri: Uri, letterTextView: TextView) {
    ImageViewCompat.setImageTintList(this, null)
    Picasso.get()
            .load(uri)
            .transform(CircleCropTransform())
            .into(this)
    letterTextView.visibility = View.GONE
}
