/*
 * Feeds a ViewPager with one page per media ID, taken from either the full library list or the
 * favorites list. setFavoritesMode copies the chosen list into items and notifies the pager, which
 * then calls instantiateItem for the visible pages. Each page loads its art through the shared
 * MusicImageHandle and gets a new endless rotation animator, which is stored by media ID in
 * rotationAnimators but not started here.
 */
package me.vd.lib.audio.player.ui.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import me.vd.lib.audio.player.R;
import me.vd.lib.audio.player.service.contentcatalogs.MusicLibrary;
import me.vd.lib.audio.player.ui.adapter.image.MusicImageHandle;
import me.vd.lib.vdutils.utils.DensityUtil;

/**
 * 按媒体 ID 展示专辑封面，每一页带一个旋转动画。
 */
public class MusicPagerAdapter extends PagerAdapter {
    private Context context;
    private MusicImageHandle imageHandle;

    private ArrayList<String> items = new ArrayList<String>();

    private boolean favoritesMode = false;
    private boolean needsReload = false;


    public MusicPagerAdapter(Context context) {
        this.context = context;

        // One image loader is shared by all pages, and this value becomes its corner radius: a
        // positive result gives rounded corners, while zero or less gives a circle crop in
        // createTransformation.
        imageHandle = new MusicImageHandle(context, DensityUtil.dip2px(context, 88));
    }

    public final void setFavoritesMode(boolean mode) {
        this.favoritesMode = mode;
        needsReload = false;
        if (favoritesMode) {
            setItems(MusicLibrary.getFavoriteMediaIds());
        } else {
            setItems(MusicLibrary.getMediaIds());
        }
    }

    private void setItems(ArrayList<String> items) {
        // The entries are copied rather than the list being kept, so later changes to the caller's
        // list do not reach the pager without another call.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public final String getItem(int position) {
        // Out-of-range positions give null instead of throwing; this includes -1 and any position
        // when the list is empty.
        if (position >= 0 && position < getCount()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and rebuild all pages after
        // notifyDataSetChanged, so switching lists never leaves stale art on screen.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    // 按媒体 ID 保存每一页封面的旋转动画
    public HashMap<String, ObjectAnimator> rotationAnimators = new HashMap<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup albumView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.lib_audio_player_view_page_item, container, false);
        String albumId = items.get(position);
        ImageView imageView = albumView.findViewById(R.id.album_art);
        imageHandle.loadAlbumArt(albumId, imageView);
        // The animator turns the fl_cycle view one full turn every 20 seconds at constant speed
        // and repeats forever; callers look it up by media ID to start it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(albumView.findViewById(R.id.fl_cycle), "rotation", 0f, 360f);
        animator.setDuration(20000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimators.put(albumId, animator);
        container.addView(albumView);
        return albumView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
