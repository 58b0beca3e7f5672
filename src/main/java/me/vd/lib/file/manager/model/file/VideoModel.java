/*
 * Video entry: the constructor sets the video type, and the duration, thumbnail path and HLS flag
 * start at zero, null and false.
 */
package me.vd.lib.file.manager.model.file;

/** A video file: duration in ms, MediaStore thumbnail path, HLS flag. */
public class VideoModel extends MediaModel {
    /**
     * A primitive long, so an unknown duration reads 0 rather than null.
     */
    private long videoPlayTime;
    private String videoThumbPath;
    private boolean isHLSVideo;

    public VideoModel() { super("TYPE_MEDIA_VIDEO"); }

    public long getVideoPlayTime() { return videoPlayTime; }
    public void setVideoPlayTime(long videoPlayTime) { this.videoPlayTime = videoPlayTime; }
    public String getVideoThumbPath() { return videoThumbPath; }
    public void setVideoThumbPath(String videoThumbPath) { this.videoThumbPath = videoThumbPath; }
    public boolean isHLSVideo() { return isHLSVideo; }
    public void setHLSVideo(boolean HLSVideo) { isHLSVideo = HLSVideo; }
}
