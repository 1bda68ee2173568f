/*
 * Lets DiffUtil compare the lists swapped in by CommentAdapter.submitComments, so the adapter can
 * be told which rows changed.
 */
package app.comments

import androidx.recyclerview.widget.DiffUtil

class CommentDiffCallback(

    private val oldList : List<Comment>,

    private val newList : List<Comment>

) : DiffUtil.Callback() {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        return oldList[oldItemPosition] == newList[newItemPosition]

    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        // A matching id means the same comment; areContentsTheSame then uses data-class equality
        // over every field.
        return oldList[oldItemPosition].id == newList[newItemPosition].id

    }

    override fun getNewListSize(): Int = newList.size

    override fun getOldListSize(): Int = oldList.size

}
