/*
 * Holds decoded frames, a loop flag that defaults to true, and an optional bitmap.
 */
package talvorix.apng

import android.graphics.Bitmap

internal class Apng {
    var isLooping:Boolean = true
    var frames = ArrayList<Frame>()
    var bitmap: Bitmap? = null
}
