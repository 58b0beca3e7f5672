/*
 * A process-wide singleton that holds the video, picture and audio lists loaded from MediaStore,
 * the listeners told about list changes, and a shared selection of media files keyed by local
 * path. Loading runs each callback's CursorLoader on one background thread, and results land in
 * setList, which replaces a list, marks its tag loaded and notifies listeners on the main thread.
 * Adds, removes and renames edit the lists in place and always notify tag 3 as well. Selection
 * changes happen under the instance lock, and select listeners are called after the lock is
 * released.
 */
package me.vd.lib.file.manager.manager;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import me.vd.lib.file.manager.localData.loader.AudioCursorCallback;
import me.vd.lib.file.manager.localData.loader.PictureCursorCallback;
import me.vd.lib.file.manager.localData.loader.VideoCursorCallback;
import me.vd.lib.file.manager.model.file.AudioModel;
import me.vd.lib.file.manager.model.file.MediaModel;
import me.vd.lib.file.manager.model.file.PictureModel;
import me.vd.lib.file.manager.model.file.VideoModel;

/**
 * The file lists (tag 0 video, 1 picture, 2 audio, 3 download, 4 all) read from MediaStore through the
 * cursor callbacks, the shared selection (by path), and rename/share of media files.
 */
public class FileManager {
    public static final FileManager instance = new FileManager();

    public static FileManager getInstance() {
        return instance;
    }

    public interface LoadListener {
        void onLoadFail(String msg);

        void onAllMediaFileListChanged();

        void onVideoMediaFileListChanged();

        void onPictureMediaFileListChanged();

        void onAudioMediaFileListChanged();

        default void onDownloadMediaFileListChanged() {
        }

        default void onMediaFileDataUpdate(int type) {
        }
    }

    public interface OnSelectMediaModelChangedListener {
        void onSelectFileChanged();
    }

    /**
     * Copy-on-write lists let the main thread iterate while the loader thread replaces their
     * contents.
     */
    private final List<MediaModel> listVideo = new CopyOnWriteArrayList<>();
    private final List<MediaModel> listPicture = new CopyOnWriteArrayList<>();
    private final List<MediaModel> listAudio = new CopyOnWriteArrayList<>();
    private final List<MediaModel> listAllReal = new CopyOnWriteArrayList<>();
    private final List<LoadListener> listLoadListener = new CopyOnWriteArrayList<>();
    private final List<OnSelectMediaModelChangedListener> selectListeners = new CopyOnWriteArrayList<>();
    /**
     * Maps path to model in first-selection order. Selecting a path again swaps the model but
     * keeps its place. Guarded by this.
     */
    private final Map<String, MediaModel> selected = new LinkedHashMap<>();
    /**
     * Indexed by tags 0 to 3; tag 4 is derived from tags 0 to 2 in getLoadState.
     */
    private final boolean[] loadState = new boolean[5];
    private final MediaFileImpl mediaFileImpl = new MediaFileImpl();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so loads run one at a time in the order they were started.
     */
    private final Executor loadExecutor = Executors.newSingleThreadExecutor();
    private MediaModel playingAudio;

    public boolean getLoadState(int tag) {
        // "All" counts as loaded only once video, picture and audio are loaded; out-of-range tags
        // read false.
        if (tag == 4) return loadState[0] && loadState[1] && loadState[2];
        return tag >= 0 && tag < loadState.length && loadState[tag];
    }

    public void startLoadVideo(AppCompatActivity activity) {
        load(activity, new VideoCursorCallback(activity, new VideoCursorCallback.ResultCallback() {
            @Override
            public void onSuccess(List<? extends VideoModel> list) {
                setList(0, list);
            }

            @Override
            public void onFailed(String failMsg) {
                notifyFail(failMsg);
            }
        }), 0);
    }

    public void startLoadPicture(AppCompatActivity activity) {
        load(activity, new PictureCursorCallback(activity, new PictureCursorCallback.ResultCallback() {
            @Override
            public void onSuccess(List<? extends PictureModel> list) {
                setList(1, list);
            }

            @Override
            public void onFailed(String failMsg) {
                notifyFail(failMsg);
            }
        }), 1);
    }

    public void startLoadAudio(AppCompatActivity activity) {
        load(activity, new AudioCursorCallback(activity, new AudioCursorCallback.ResultCallback() {
            @Override
            public void onSuccess(List<? extends AudioModel> list) {
                setList(2, list);
            }

            @Override
            public void onFailed(String failMsg) {
                notifyFail(failMsg);
            }
        }), 2);
    }

    /** The download list is built by the app's FileActionCallback.onMediaUpdate(3, ...); here it is only marked loaded. */
    public void startLoadDownload(AppCompatActivity activity) {
        loadState[3] = true;
        notifyMediaFileListChanged(3);
    }

    /** Runs the callback's CursorLoader off the main thread and hands the cursor back to it; no cursor means no media. */
    private void load(Context context, LoaderManager.LoaderCallbacks<Cursor> callbacks, int type) {
        // onCreateLoader runs on the calling thread; only loadInBackground moves to the executor.
        // Any exception there, including a failed cast when the loader is not a CursorLoader,
        // becomes a load failure and leaves the list and its load state as they were.
        Loader<Cursor> loader = callbacks.onCreateLoader(type, null);
        loadExecutor.execute(() -> {
            Cursor cursor = null;
            try {
                cursor = ((CursorLoader) loader).loadInBackground();
            } catch (Exception e) {
                notifyFail(String.valueOf(e.getMessage()));
                return;
            }
            if (cursor == null) {
                // A null cursor counts as an empty list that is still marked loaded.
                setList(type, new ArrayList<>());
            } else {
                // onLoadFinished runs on the executor thread, not the main thread.
                callbacks.onLoadFinished(loader, cursor);
            }
        });
    }

    private void setList(int type, List<? extends MediaModel> list) {
        List<MediaModel> target = listOf(type);
        // The contents are replaced in place, so lists already handed out by getListVideo and the
        // like stay current.
        target.clear();
        target.addAll(list);
        loadState[type] = true;
        notifyMediaFileListChanged(type);
    }

    private List<MediaModel> listOf(int type) {
        // Any type other than 0 or 1 maps to the audio list. Callers that may hold type 3 check
        // type < 3 first.
        return type == 0 ? listVideo : type == 1 ? listPicture : listAudio;
    }

    private static int typeOf(MediaModel model) {
        String type = model.getMediaType();
        // Unknown or null media types fall into 3 (downloads), which has no list here.
        if ("TYPE_MEDIA_VIDEO".equals(type)) return 0;
        if ("TYPE_MEDIA_PICTURE".equals(type)) return 1;
        if ("TYPE_MEDIA_AUDIO".equals(type)) return 2;
        return 3;
    }

    private void notifyFail(String msg) {
        // Failures from the loader thread are delivered on the main thread.
        mainHandler.post(() -> {
            for (LoadListener l : listLoadListener) l.onLoadFail(msg);
        });
    }

    /**
     * Tells the listeners on the main thread that list type (0-4) changed; each change also changes the whole list,
     * and a video or audio change also the All tab (tag 3), which lists the downloads and the folder files.
     */
    public void notifyMediaFileListChanged(int type) {
        Runnable r = () -> {
            for (LoadListener l : listLoadListener) {
                switch (type) {
                    case 0: l.onVideoMediaFileListChanged(); l.onDownloadMediaFileListChanged(); break;
                    case 1: l.onPictureMediaFileListChanged(); break;
                    case 2: l.onAudioMediaFileListChanged(); l.onDownloadMediaFileListChanged(); break;
                    case 3: l.onDownloadMediaFileListChanged(); break;
                    default: break;
                }
                l.onAllMediaFileListChanged();
            }
        };
        // On the main thread the listeners run before this method returns; from any other thread
        // they run later, when the posted task runs.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run(); else mainHandler.post(r);
    }

    public List<MediaModel> getListVideo() { return listVideo; }

    public List<MediaModel> getListPicture() { return listPicture; }

    public List<MediaModel> getListAudio() { return listAudio; }

    public List<MediaModel> getListAll() {
        // A fresh copy on each call, in video, picture, audio order; edits to it do not reach the
        // stored lists.
        List<MediaModel> all = new ArrayList<>(listVideo);
        all.addAll(listPicture);
        all.addAll(listAudio);
        return all;
    }

    public List<MediaModel> getListAllReal() { return listAllReal; }

    public List<LoadListener> getListLoadListener() { return listLoadListener; }

    public void addLoadListener(LoadListener l) {
        // Null and duplicate listeners are ignored.
        if (l != null && !listLoadListener.contains(l)) listLoadListener.add(l);
    }

    public void removeLoadListener(LoadListener l) {
        listLoadListener.remove(l);
    }

    public void addOnSelectMediaModelChangedListener(OnSelectMediaModelChangedListener l) {
        if (l != null && !selectListeners.contains(l)) selectListeners.add(l);
    }

    public void removeOnSelectMediaModelChangedListener(OnSelectMediaModelChangedListener l) {
        selectListeners.remove(l);
    }

    /** A fragment whose view is gone (it clears the selection in onDestroy) is skipped. */
    private void notifySelectChanged() {
        for (OnSelectMediaModelChangedListener l : selectListeners) {
            if (!(l instanceof Fragment) || ((Fragment) l).getView() != null) l.onSelectFileChanged();
        }
    }

    /**
     * Returns copies, so callers may iterate while the selection changes.
     */
    public synchronized List<String> getSelectMediaModelList() {
        return new ArrayList<>(selected.keySet());
    }

    public synchronized List<MediaModel> getAllSelectedMedia() {
        return new ArrayList<>(selected.values());
    }

    public List<MediaModel> getSelectMediaFiles() {
        return getAllSelectedMedia();
    }

    public synchronized boolean isMediaModelSelected(MediaModel model) {
        // Models without a path are never selected.
        return model != null && model.getMediaLocalPath() != null && selected.containsKey(model.getMediaLocalPath());
    }

    public void addSelectMediaModel(MediaModel model) {
        synchronized (this) {
            if (model == null || model.getMediaLocalPath() == null) return;
            selected.put(model.getMediaLocalPath(), model);
        }
        // The listeners run outside the lock, so they can read the selection back. A null model or
        // path returns before this point and notifies no one.
        notifySelectChanged();
    }

    public void removeSelectMediaModel(MediaModel model) {
        synchronized (this) {
            if (model == null || model.getMediaLocalPath() == null) return;
            selected.remove(model.getMediaLocalPath());
        }
        notifySelectChanged();
    }

    public void addAllSelectMediaModel(List<? extends MediaModel> list) {
        synchronized (this) {
            for (MediaModel m : list) if (m != null && m.getMediaLocalPath() != null) selected.put(m.getMediaLocalPath(), m);
        }
        notifySelectChanged();
    }

    public void removeAllMediaModelSelected(List<? extends MediaModel> list) {
        synchronized (this) {
            // A model without a path removes nothing but still leads to a notification.
            for (MediaModel m : list) if (m != null) selected.remove(m.getMediaLocalPath());
        }
        notifySelectChanged();
    }

    public void clearAllSelectMediaModel() {
        synchronized (this) {
            selected.clear();
        }
        notifySelectChanged();
    }

    public synchronized boolean checkSelectAudioFile() {
        for (MediaModel m : selected.values()) if ("TYPE_MEDIA_AUDIO".equals(m.getMediaType())) return true;
        return false;
    }

    public void addMediaFile(MediaModel model) {
        int type = typeOf(model);
        // New files go to the front of their list; type 3 has no list here and is only notified.
        if (type < 3) listOf(type).add(0, model);
        notifyMediaFileListChanged(type);
        // A video add sends 0 and then 3; a type-3 add sends 3 once.
        if (type != 3) notifyMediaFileListChanged(3);
    }

    public void addMediaFiles(List<? extends MediaModel> list) {
        // types marks which tags changed, so each one is notified once whatever the batch size. An
        // empty batch still notifies tag 3.
        boolean[] types = new boolean[4];
        for (MediaModel m : list) {
            int type = typeOf(m);
            if (type < 3) listOf(type).add(0, m);
            types[type] = true;
        }
        notifyTypes(types);
    }

    public void removeMediaModels(List<? extends MediaModel> list) {
        boolean[] types = new boolean[4];
        for (MediaModel m : list) {
            int type = typeOf(m);
            if (type < 3) removeByPath(listOf(type), m.getMediaLocalPath());
            types[type] = true;
        }
        // Removed files also leave the selection, so select listeners are told before list
        // listeners.
        removeAllMediaModelSelected(list);
        notifyTypes(types);
    }

    private void notifyTypes(boolean[] types) {
        for (int i = 0; i < 3; i++) if (types[i]) notifyMediaFileListChanged(i);
        notifyMediaFileListChanged(3);
    }

    private static void removeByPath(List<MediaModel> list, String path) {
        for (MediaModel m : list) {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so removing inside the loop is
            // allowed, and every entry with the path is removed.
            if (path != null && path.equals(m.getMediaLocalPath())) list.remove(m);
        }
    }

    /** Renames the file in its folder; the model takes the new name and path. */
    public boolean renameMediaModel(MediaModel model, String newName) {
        // The path is captured before renameFile changes the model. The selection entry moves from
        // the old key to the new one only if the file was selected.
        String oldPath = model.getMediaLocalPath();
        boolean ok = mediaFileImpl.renameFile(model, newName);
        if (ok) {
            synchronized (this) {
                if (oldPath != null && selected.remove(oldPath) != null) selected.put(model.getMediaLocalPath(), model);
            }
            notifyMediaFileListChanged(typeOf(model));
            if (typeOf(model) != 3) notifyMediaFileListChanged(3);
        }
        return ok;
    }

    /**
     * Moves the file at oldPath to newPath (which must not exist) and returns newPath, or null.
     * With removeFromList the model also leaves the lists and the selection.
     */
    public String renameMediaModel(MediaModel model, String oldPath, String newPath, boolean removeFromList) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        // Nothing changes when the source is missing, the target already exists or the move fails.
        if (!oldFile.exists() || newFile.exists() || !oldFile.renameTo(newFile)) return null;
        mediaFileImpl.scanFile(oldPath, newPath);
        if (removeFromList) {
            List<MediaModel> one = new ArrayList<>();
            one.add(model);
            removeMediaModels(one);
        }
        // The absolute form is returned, so a relative newPath comes back expanded.
        return newFile.getAbsolutePath();
    }

    public void rePostMediaModel(Context context, MediaModel model) {
        mediaFileImpl.repostFile(context, model);
    }

    public void rePostMediaModels(Context context, List<? extends MediaModel> list) {
        // The list is copied before it is handed on.
        mediaFileImpl.repostFiles(context, new ArrayList<>(list));
    }

    public void rePostLocalFile(Context context, String uriStr) {
        mediaFileImpl.repostLocalFile(context, uriStr);
    }

    public MediaModel getPlayingAudio() { return playingAudio; }

    public void setPlayingAudio(MediaModel playingAudio) { this.playingAudio = playingAudio; }

    /**
     * Drops listeners and the selection without notifying anyone; the media lists and load states
     * stay.
     */
    public void onDestroy() {
        listLoadListener.clear();
        selectListeners.clear();
        synchronized (this) {
            selected.clear();
        }
    }
}
