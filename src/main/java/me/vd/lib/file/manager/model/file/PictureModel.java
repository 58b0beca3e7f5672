/*
 * Picture entry: the constructor sets the picture type, and width and height are boxed Integers
 * that stay null, not zero, until they are set.
 */
package me.vd.lib.file.manager.model.file;

/** A picture file: thumbnail path and size in pixels. */
public class PictureModel extends MediaModel {
    private String thumbPath;
    private Integer width;
    private Integer height;

    public PictureModel() { super("TYPE_MEDIA_PICTURE"); }

    public String getThumbPath() { return thumbPath; }
    public void setThumbPath(String thumbPath) { this.thumbPath = thumbPath; }
    public Integer getWidth() { return width; }
    public void setWidth(Integer width) { this.width = width; }
    public Integer getHeight() { return height; }
    public void setHeight(Integer height) { this.height = height; }
}
