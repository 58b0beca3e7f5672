/*
 * Builds a ViewPager page for each PagerData entry by inflating the item layout, filling the
 * title, image and Lottie animation, and adding the page to the container. The inflated view
 * itself is returned as the page key, so isViewFromObject compares the view with the key and
 * destroyItem removes that same view. The image and the animation are both resized after layout to
 * a fixed width-to-height ratio.
 */
package me.vd.lib.appintro

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.airbnb.lottie.LottieAnimationView

class ViewPagerAdapter(
    val context: Context,
    private val dataList: ArrayList<PagerData>
) : PagerAdapter() {

    private var primaryPosition = -1
    /**
     * There is no bounds check, so a position outside 0 to count-1 throws.
     */
    fun getData(position: Int): PagerData {
        return dataList[position]
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val viewGroup = LayoutInflater.from(context)
            .inflate(R.layout.lib_app_intro_activity_app_intro_item,
                container, false
            ) as ViewGroup

        val pagerData = dataList[position]
        val titleView = viewGroup.findViewById<TextView>(R.id.title)
        titleView.setText(pagerData.titleRes)
        val imageView = viewGroup.findViewById<ImageView>(R.id.imageView).apply {
            setImageResource(pagerData.backgroundRes)
        }
        fitImageRatio(imageView)

        // LottieAnimationView is an ImageView, so the same ratio fitting applies to the animation.
        viewGroup.findViewById<LottieAnimationView>(R.id.lottileView).apply {
            setAnimation(pagerData.animationRaw)
            fitImageRatio(this)
        }
        container.addView(viewGroup)
        return viewGroup
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // Records the page the pager reports as current and skips repeated reports for the same
        // page.
        if(primaryPosition != position){
            primaryPosition = position
        }
    }

    /**
     * Posting waits until the view has been measured, so width is real; a 585 px wide image
     * becomes 500 px high (585 / 1.17), truncated to an Int.
     */
    private fun fitImageRatio(imageView: ImageView) {
        imageView.post(object : Runnable {
            override fun run() {
                imageView.layoutParams.width = imageView.width
                imageView.layoutParams.height = (imageView.width / 1.17).toInt()
                imageView.requestLayout()
            }
        })
    }


    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }
}
