/*
 * Groups one video's title, cover and source name with its list of formats. getVideoFormats and
 * getAudioFormats split that list by each format's isVideo() and return new lists, so callers can
 * reorder them without changing videos.
 */
package me.vd.lib.browser.model.video;

import java.util.ArrayList;
import java.util.List;

/** A video offered in several formats (qualities), e.g. from a player config. */
public class MultiVideoInfo {
    public String title;
    public String cover;
    public String webName;
    public String durationText;
    /**
     * Each format ends up in exactly one of the two filtered lists.
     */
    public List<MediaFileFormats> videos = new ArrayList<>();

    public MultiVideoInfo(String title, String cover, String webName) {
        this.title = title;
        this.cover = cover;
        this.webName = webName;
    }

    public String getThumbnail() {
        return cover;
    }

    public String getDurationText() {
        return durationText;
    }

    public List<MediaFileFormats> getVideoFormats() {
        List<MediaFileFormats> list = new ArrayList<>();
        for (MediaFileFormats f : videos) if (f.isVideo()) list.add(f);
        return list;
    }

    public List<MediaFileFormats> getAudioFormats() {
        List<MediaFileFormats> list = new ArrayList<>();
        for (MediaFileFormats f : videos) if (!f.isVideo()) list.add(f);
        return list;
    }

    public static class MediaFileFormats {
        public String url;
        public String mime;
        public int fps;
        public String contentLength;
        public String quality;
        public String cover;
        public boolean isVideoOnly;
        public MediaFileFormats extraAudio;
        public int averageBitrate;

        public MediaFileFormats(String url, String mime, int fps, String contentLength, String quality) {
            this.url = url;
            this.mime = mime;
            this.fps = fps;
            this.contentLength = contentLength;
            this.quality = quality;
        }

        public String getQualityLabel() {
            // A null quality becomes an empty label, so callers always get a string.
            return quality == null ? "" : quality;
        }

        public boolean isVideo() {
            // Only MIME types starting with "audio" count as audio; "video/mp4" and a null MIME
            // both count as video.
            return mime == null || !mime.startsWith("audio");
        }
    }
}
