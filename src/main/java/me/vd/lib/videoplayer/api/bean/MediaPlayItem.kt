/*
 * Carries one playlist entry between components as a Parcelable: its id, name, path, cover,
 * quality sources, speeds and caption tracks. The chosen quality, speed and caption are not stored
 * separately. Each is read as the first checked row of its list. writeToParcel writes the fields
 * in a fixed order, and createFromParcel must read them back in exactly that order.
 */
package me.vd.lib.videoplayer.api.bean

import android.os.Parcel
import android.os.Parcelable

/** One entry of the play list; defaultProgress is where it starts, recordTime at first. */
class MediaPlayItem(
    val mediaId: String?,
    val mediaName: String?,
    val path: String?,
    val cover: String?,
    val clarity: MutableList<MediaClarity>,
    val rates: MutableList<MediaRate>,
    val subtitles: MutableList<MediaText>,
    val recordTime: Long
) : Parcelable {
    var defaultProgress: Long? = recordTime

    /**
     * Falls back to the first source when none is checked, so it is null only for an empty list;
     * speed and caption have no fallback and are null when nothing is checked.
     */
    val mediaClarity: MediaClarity? get() = clarity.firstOrNull { it.checked } ?: clarity.firstOrNull()

    val mediaRate: MediaRate? get() = rates.firstOrNull { it.checked }

    val mediaText: MediaText? get() = subtitles.firstOrNull { it.checked }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mediaId); dest.writeString(mediaName); dest.writeString(path); dest.writeString(cover)
        // Each list is copied into an ArrayList, which is Serializable, so the reader's cast back
        // to ArrayList holds whatever list type was passed in; the rows are Serializable through
        // MediaCheckedData.
        dest.writeSerializable(ArrayList(clarity)); dest.writeSerializable(ArrayList(rates))
        dest.writeSerializable(ArrayList(subtitles)); dest.writeLong(recordTime)
        // writeValue can carry a null Long, which writeLong cannot. It is written last because the
        // reader sets it after construction, which overrides the recordTime starting value.
        dest.writeValue(defaultProgress)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MediaPlayItem> {
        /**
         * The reads are cast without a type check; they match only because the writer puts an
         * ArrayList of each row type in that slot.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(p: Parcel) = MediaPlayItem(
            p.readString(), p.readString(), p.readString(), p.readString(),
            p.readSerializable() as ArrayList<MediaClarity>, p.readSerializable() as ArrayList<MediaRate>,
            p.readSerializable() as ArrayList<MediaText>, p.readLong()
        ).apply { defaultProgress = p.readValue(Long::class.java.classLoader) as Long? }

        /**
         * Arrays of this type start with every slot null.
         */
        override fun newArray(size: Int) = arrayOfNulls<MediaPlayItem>(size)
    }
}
