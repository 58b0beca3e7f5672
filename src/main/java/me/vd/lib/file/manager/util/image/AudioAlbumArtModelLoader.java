/*
 * Lets Glide load the cover picture embedded in an audio file, given the file's path.
 * getAudioCoverModel wraps the path in an AudioCover, which Glide routes through Factory to this
 * loader. buildLoadData pairs a path-keyed cache key with a Fetcher, and the Fetcher reads the
 * picture bytes with MediaMetadataRetriever and hands them over as a stream.
 */
package me.vd.lib.file.manager.util.image;

import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/** Glide loader of the cover art embedded in an audio file; register Factory for AudioCover → InputStream. */
public class AudioAlbumArtModelLoader implements ModelLoader<AudioAlbumArtModelLoader.AudioCover, InputStream> {

    /**
     * Returns Object, which Glide's load(Object) accepts directly.
     */
    public static Object getAudioCoverModel(String path) {
        return new AudioCover(path);
    }

    public static class AudioCover {
        public final String path;

        public AudioCover(String path) {
            this.path = path;
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull AudioCover model, int width, int height, @NonNull Options options) {
        // The source cache key is the path alone and the requested width and height are unused, so
        // every size of one file shares that key and gets the full embedded picture.
        return new LoadData<>(new ObjectKey(model.path), new Fetcher(model.path));
    }

    @Override
    public boolean handles(@NonNull AudioCover model) {
        // Every AudioCover is accepted; a file without art fails later, in the fetcher.
        return true;
    }

    static class Fetcher implements DataFetcher<InputStream> {
        private final String path;

        Fetcher(String path) {
            this.path = path;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // Works synchronously on the calling thread. No embedded picture reports
            // FileNotFoundException, and any other exception is passed on as it is.
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(path);
                byte[] art = r.getEmbeddedPicture();
                if (art == null) callback.onLoadFailed(new FileNotFoundException("no album art: " + path));
                else callback.onDataReady(new ByteArrayInputStream(art));
            } catch (Exception e) {
                callback.onLoadFailed(e);
            } finally {
                try { r.release(); } catch (Exception ignored) { }
            }
        }

        /**
         * Nothing to close here: the stream wraps an in-memory byte array and the retriever is
         * already released.
         */
        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<AudioCover, InputStream> {
        @NonNull
        @Override
        public ModelLoader<AudioCover, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new AudioAlbumArtModelLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
