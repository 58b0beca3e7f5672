/*
 * Audio media entry: its constructor sets the audio type, and the added duration reads zero until
 * set.
 */
package me.vd.lib.file.manager.model.file;

/** An audio file: duration in ms. */
public class AudioModel extends MediaModel {
    private long audioPlayTime;

    public AudioModel() { super("TYPE_MEDIA_AUDIO"); }

    public long getAudioPlayTime() { return audioPlayTime; }
    public void setAudioPlayTime(long audioPlayTime) { this.audioPlayTime = audioPlayTime; }
}
