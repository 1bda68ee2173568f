/*
 * Shows each settings entry as one row whose title is clickable and passes the tapped item to a
 * callback set by the host. Both itemClicked and the list are lateinit, so they must be assigned
 * before the RecyclerView asks for a count or creates rows.
 */
package co.telravik.sessions.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.telravik.sessions.R

class SettingsAdapter: RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>() {
  lateinit var itemClicked: (SettingsItem) -> Unit
  private lateinit var list: List<SettingsItem>

  override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
    holder.bind(list[position])
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
    val view =
        LayoutInflater.from(parent.context).inflate(SettingsLayoutIds.settingsItem, parent, false)
    // Each holder keeps the callback it was given here, so reassigning itemClicked later does not
    // reach rows already created.
    return SettingsViewHolder(view, itemClicked)
  }

  fun setItems(items: List<SettingsItem>) {
    list = items
  }

  override fun getItemCount(): Int = list.size

  class SettingsViewHolder(
      itemView: View,
      private val itemClicked: (SettingsItem) -> Unit): RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.license_name)

    fun bind(item: SettingsItem) {
      titleView.text = item.title

      // Binding again replaces the old listener, so a recycled holder reports the item it now
      // shows.
      titleView.setOnClickListener {
        itemClicked(item)
      }
    }
  }
}
