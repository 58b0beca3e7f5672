/*
 * Base record for each media entry in the file lists: a mutable bean whose fields all start null
 * except the type. The type string comes from whichever constructor runs. The public constructor
 * stores the unknown type, while the audio, picture and video subclasses pass their own constant
 * through the protected one. It implements Serializable and every field is a String or a boxed
 * Long, so whole instances can be serialized.
 */
package me.vd.lib.file.manager.model.file;

import java.io.Serializable;

/** A media file shown by the file lists; mediaType is one of TYPE_MEDIA_VIDEO/_PICTURE/_AUDIO/_APK/_UNKNOWN. */
public class MediaModel implements Serializable {
    private String mediaId;
    private String mediaLocalPath;
    private String mediaName;
    /**
     * Creation time and size are boxed Longs, so they can stay null when unknown; unboxing them
     * without a check throws NullPointerException.
     */
    private Long mediaCreateTime;
    private Long mediaSize;
    private String mediaAlbum;
    private String mediaAlbumId;
    private String mediaType;
    private String mediaUrl;
    private String originalWebUrl;
    private String key;
    private String thumbnailUrl;

    public MediaModel() {
        this("TYPE_MEDIA_UNKNOWN");
    }

    /**
     * Subclasses set their own type here, but setMediaType can still change it later, so the
     * stored type need not match the runtime class.
     */
    protected MediaModel(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaId() { return mediaId; }
    public void setMediaId(String mediaId) { this.mediaId = mediaId; }
    public String getMediaLocalPath() { return mediaLocalPath; }
    public void setMediaLocalPath(String mediaLocalPath) { this.mediaLocalPath = mediaLocalPath; }
    public String getMediaName() { return mediaName; }
    public void setMediaName(String mediaName) { this.mediaName = mediaName; }
    public Long getMediaCreateTime() { return mediaCreateTime; }
    public void setMediaCreateTime(Long mediaCreateTime) { this.mediaCreateTime = mediaCreateTime; }
    public Long getMediaSize() { return mediaSize; }
    public void setMediaSize(Long mediaSize) { this.mediaSize = mediaSize; }
    public String getMediaAlbum() { return mediaAlbum; }
    public void setMediaAlbum(String mediaAlbum) { this.mediaAlbum = mediaAlbum; }
    public String getMediaAlbumId() { return mediaAlbumId; }
    public void setMediaAlbumId(String mediaAlbumId) { this.mediaAlbumId = mediaAlbumId; }
    public String getMediaType() { return mediaType; }
    public void setMediaType(String mediaType) { this.mediaType = mediaType; }
    public String getMediaUrl() { return mediaUrl; }
    public void setMediaUrl(String mediaUrl) { this.mediaUrl = mediaUrl; }
    public String getOriginalWebUrl() { return originalWebUrl; }
    public void setOriginalWebUrl(String originalWebUrl) { this.originalWebUrl = originalWebUrl; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
}
