/*
 * Renders the home page as one RecyclerView with several row kinds chosen by model class.
 * getViewType maps each model to a numeric code, onCreateItemView maps that code to a layout, and
 * onBindItem wires the row by testing the model's class again. Header rows get the search click
 * and a tappable Lottie image sized to the row width. Grid rows get a nested two-column
 * RecyclerView backed by GridItemAdapter, a title and a see-all button. Premium bar rows open the
 * subscription intro. Search and see-all clicks go through one HomeHolderHelper, created lazily on
 * the first bind and reused afterwards.
 */
package video.downloaderbrowser.app.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import me.dt.libbase.base.view.recyclerview.adapter.EasyMultiRvAdapter
import me.dt.libbase.base.view.recyclerview.adapter.EasyRViewHolder
import me.vd.lib.vdutils.utils.UiUtils
import video.downloaderbrowser.app.R
import video.downloaderbrowser.app.eventtrack.VDDTUtil
import video.downloaderbrowser.app.gpbilling.SubscribeIntroActivity
import video.downloaderbrowser.app.model.home.HomeAdModel
import video.downloaderbrowser.app.model.home.HomeGridItemModel
import video.downloaderbrowser.app.model.home.HomeHeaderModel
import video.downloaderbrowser.app.model.home.HomePrimiumVarModel
import video.downloaderbrowser.app.util.ViewUtils
import video.downloaderbrowser.app.widget.PrimiumBarView

class HomeRvAdapter<T>(listData: List<T>, context: Context) : EasyMultiRvAdapter<T>(listData) {
    private val context: Context = context
    private var helper: HomeHolderHelper? = null
    /**
     * Codes 1 to 4 match the model classes. Anything else, including null, gets 1000, which
     * onCreateItemView inflates as holder_home_pic.
     */
    override fun getViewType(model: Any?): Int {
        return if (model is HomeHeaderModel) {
            1
        } else if (model is HomeGridItemModel) {
            2
        } else if (model is HomeAdModel) {
            3
        } else if (model is HomePrimiumVarModel) {
            4
        } else {
            1000
        }
    }

    /**
     * Each code must match getViewType. The else branch takes 1000 and any unknown code.
     */
    override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
        return when (viewType) {
            1 -> {
                LayoutInflater.from(context).inflate(R.layout.holder_home_header, parent, false)
            }
            2 -> {
                LayoutInflater.from(context).inflate(R.layout.holder_home_grid_item, parent, false)
            }
            3 -> {
                LayoutInflater.from(context).inflate(R.layout.holder_home_ad, parent, false)
            }
            4 -> {
                LayoutInflater.from(context).inflate(R.layout.holder_home_primium_var, parent, false)
            }
            else -> {
                LayoutInflater.from(context).inflate(R.layout.holder_home_pic, parent, false)
            }
        }
    }

    override fun onBindItem(holder: EasyRViewHolder?, data: Any?) {
        // Null holders or data are skipped entirely, so no helper is created for them.
        if (holder != null && data != null) {
            if (helper == null) {
                helper = HomeHolderHelper(context)
            }
            // Bind branches exist only for header, grid and premium bar models. Ad and fallback
            // rows are inflated but nothing is set on them here.
            helper?.apply {
                if (data is HomeHeaderModel) {
                    val root = holder.convertView
                    root.findViewById<TextView>(R.id.tvHomeSearch).setOnClickListener(clickListener)
                    val view = root.findViewById<LottieAnimationView>(R.id.ivHomePic)
                    view.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Checking for a running animation stops repeated taps from restarting
                            // it midway.
                            if (!view.isAnimating) {
                                view.playAnimation()
                            }
                        }
                    })
                    // The resize is posted because width is zero until the view is laid out.
                    // Example: a width of 410 px gives a height of 410 / 2.05 = 200.
                    view.post(object : Runnable {
                        override fun run() {
                            view.layoutParams.height = (view.width / 2.05).toInt()
                            view.requestLayout()
                        }
                    })
                } else if (data is HomeGridItemModel) {
                    val model = data as HomeGridItemModel
                    val recyclerView = holder.convertView.findViewById<RecyclerView>(R.id.rvContainer)
                    // The dividers are 16 dp and 8 dp, converted to pixels for this device.
                    ViewUtils.addVerticalDivider(recyclerView, UiUtils.dp2px(context, 16f))
                    ViewUtils.addHorizontalDivider(recyclerView, UiUtils.dp2px(context, 8f))
                    // A new GridItemAdapter over the model's own list is built on each bind. It
                    // uses the nested view's context for image loading and for starting
                    // activities.
                    val adapter = GridItemAdapter(model.listGridItem, recyclerView.context)
                    // With two columns, n sites take ceil(n/2) rows. Example: 5 sites fill 3 rows,
                    // and the last row holds one cell.
                    recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2)
                    recyclerView.adapter = adapter
                    holder.convertView.findViewById<TextView>(R.id.tvTitle).text = model.title
                    // The helper's listener recognises seeAllLl by id and opens the full site
                    // list.
                    holder.convertView.findViewById<LinearLayout>(R.id.seeAllLl).setOnClickListener(clickListener)
                } else if (data is HomePrimiumVarModel) {
                    val primiumBarView = holder.convertView.findViewById<PrimiumBarView>(R.id.vPrimiumBar)
                    primiumBarView.updateLayoutParams()
                    // This sets 16 dp of padding on the left and right and none on the top and
                    // bottom.
                    primiumBarView.setPadding(UiUtils.dp2px(context, 16f), 0, UiUtils.dp2px(context, 16f), 0)
                    primiumBarView.setClickBarListener(object : PrimiumBarView.ClickBarListener {
                        override fun onBarClick() {
                            // The tap opens the subscription intro first and then reports the
                            // event.
                            SubscribeIntroActivity.start(context)
                            VDDTUtil.onDT("subscription_2", null)
                        }
                    })
                }
            }
        }
    }
}
