/*
 * Builds list rows for MoreApplication entries, showing each entry's name and an image. Rows are
 * reused through a ViewHolder kept in the row's tag, which avoids repeated view lookups. The image
 * comes either from a drawable resource matched by name or from a remote address loaded with
 * Picasso.
 */
package com.belveren.kidsclocklearning

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

class MoreApplicationAdapter(context: Context, private val layoutResId: Int, private val data: ArrayList<MoreApplication>) : ArrayAdapter<MoreApplication>(context, layoutResId, data)
{
    private val resources: Resources = context.resources

    internal class ViewHolder {
        var imageView: ImageView? = null
        var titleView: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row = convertView
        val viewHolder: ViewHolder
        if (row == null) {
            // The adapter's context must be an Activity to get its layout inflater.
            val layoutInflater = (context as Activity).layoutInflater
            row = layoutInflater.inflate(layoutResId, parent, false)
            viewHolder = ViewHolder()
            viewHolder.titleView = row.findViewById(R.id.MoreAppName)
            viewHolder.imageView = row.findViewById(R.id.MoreAppScreen)
            row.tag = viewHolder
        } else {
            // Recycled rows were inflated in the branch above, so their tag always holds a
            // ViewHolder.
            viewHolder = row.tag as ViewHolder
        }

        val moreApplication = data[position]

        viewHolder.titleView?.text = moreApplication.name
        if(moreApplication.isLocalImage)
        {
            // getIdentifier returns 0 when no drawable has that name.
            val mId = resources.getIdentifier(moreApplication.image, "drawable", context.packageName)
            // A recycled row may still wait for a remote image, which would replace this one.
            Picasso.get().cancelRequest(viewHolder.imageView!!)
            viewHolder.imageView!!.setImageDrawable(ContextCompat.getDrawable(context, mId))
        }
        else
        {
            // NO_CACHE skips the memory cache for both reading and writing, so each bind fetches
            // the image again, and into cancels any earlier request for this view.
            Picasso.get().load(moreApplication.image).memoryPolicy(MemoryPolicy.NO_CACHE).into(viewHolder.imageView)
        }

        return row!!
    }
}
