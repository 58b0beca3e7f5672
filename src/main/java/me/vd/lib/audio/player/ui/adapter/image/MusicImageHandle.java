/*
 * Loads album art into an ImageView through a chain of three sources. A Glide request first tries
 * the URI string from MusicLibrary, and on failure Glide runs the error request for the MediaStore
 * albumart content URI. When that also fails, its listener starts a MusicImageTask that reads the
 * picture embedded in the audio file off the main thread, then loads those bytes with a third
 * Glide request. All three requests share the same transformation and placeholder, and tasks holds
 * the background tasks that are still unfinished.
 */
package me.vd.lib.audio.player.ui.adapter.image;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Iterator;

import me.vd.lib.audio.player.R;
import me.vd.lib.audio.player.service.contentcatalogs.MusicLibrary;

/**
 * 加载专辑封面：先用 MusicLibrary 给出的封面地址，再退到 MediaStore 中的专辑封面，
 * 最后从音频文件中读取内嵌封面。
 */
public class MusicImageHandle {
    Context context;
    private int cornerRadius;
    int placeholderRes;
    private ArrayList<MusicImageTask> tasks = new ArrayList<>();

    public MusicImageHandle(Context context, int cornerRadius) {
        // Uses the library's default placeholder drawable, which is shown both while loading and
        // when a request fails.
        this(context, cornerRadius, R.drawable.ic_play_place_holder);
    }


    public MusicImageHandle(Context context, int radius, int mPlaceholderRes) {
        this.context = context;
        cornerRadius = radius;
        placeholderRes = mPlaceholderRes;
    }

    /**
     * 与 loadAlbumArt 相同。
     */
    public final void loadImage(String key, ImageView imageView) {
        loadAlbumArt(key, imageView);
    }


    public final BitmapTransformation createTransformation() {
        // A radius of zero or less selects a circle crop; for example, 0 gives round art, while 20
        // gives corners rounded by 20 pixels.
        if (cornerRadius <= 0) {
            return new CircleCrop();
        } else {
            return new RoundedCorners(cornerRadius);
        }
    }

    /**
     * 先加载 MusicLibrary 给出的封面地址，失败时加载 MediaStore 中按 ID 拼出的专辑封面，
     * 再失败则通过 MediaMetadataRetriever 读取音频文件的内嵌封面。
     *
     * @param id   媒体 ID
     * @param view imageView
     */
    public final void loadAlbumArt(final String id, final ImageView view) {
        String albumArt = MusicLibrary.getAlbumArtUri(id);
        Uri albumArtManual = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), Long.parseLong(id));
        Glide.with(context).load(albumArt)
                .transform(createTransformation())
                .placeholder(placeholderRes).error(placeholderRes)
                .error(Glide.with(context).load(albumArtManual)
                        .transform(createTransformation())
                        .placeholder(placeholderRes).error(placeholderRes)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                String musicPath = MusicLibrary.getMusicPath(id);
                                // Without a file path there is nothing to read, so the view keeps
                                // the placeholder.
                                if (!TextUtils.isEmpty(musicPath)) {
                                    MusicImageTask task = new MusicImageTask(musicPath, new MusicImageTask.ImageTaskDone() {
                                        @Override
                                        public final void onArtReady(byte[] data) {
                                            Glide.with(context).load(data)
                                                    .transform(createTransformation())
                                                    .placeholder(placeholderRes).error(placeholderRes).into(view);
                                        }
                                    });
                                    task.execute(musicPath);
                                    // The list keeps a strong reference to every task that has not finished.
                                    for (Iterator<MusicImageTask> it = tasks.iterator(); it.hasNext(); ) {
                                        if (it.next().getStatus() == AsyncTask.Status.FINISHED) {
                                            it.remove();
                                        }
                                    }
                                    tasks.add(task);
                                }
                                // Returning false lets Glide still apply the error placeholder
                                // while the background read runs.
                                return false;
                            }

                            @Override
                            public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }))
                .into(view);
    }
}
