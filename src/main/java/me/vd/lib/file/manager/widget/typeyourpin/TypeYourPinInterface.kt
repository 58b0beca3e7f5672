package me.vd.lib.file.manager.widget.typeyourpin

/** Told when all 4 PIN digits are typed, and when a typed PIN is edited again. */
interface TypeYourPinInterface {
    fun onPinTyped(pin: String)
    fun onPinUnTyped()
}
