/*
 * An AnimationDrawable that reports every frame selection to a listener, which is an empty
 * function until one is set.
 */
package talvorix.apng

import android.graphics.drawable.AnimationDrawable

class CustomAnimationDrawable : AnimationDrawable() {
    private var onFrameChangeListener: (Int) -> Unit = {}

    fun setOnFrameChangeListener(f: (Int) -> Unit) {
        onFrameChangeListener = f
    }

    override fun selectDrawable(index: Int): Boolean {
        return super.selectDrawable(index).also {
            // The listener runs after the superclass call and gets the requested index even when
            // that call returned false.
            onFrameChangeListener(index)
        }
    }
}
