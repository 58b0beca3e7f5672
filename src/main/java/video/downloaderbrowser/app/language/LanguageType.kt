/*
 * Enum of the two offered language codes; getLanguage maps a null code to an empty string.
 */
package video.downloaderbrowser.app.language

enum class LanguageType(private val language: String?) {
    INDODISEA("in"), ENGLISH("en");


    fun getLanguage(): String {
        return language ?: ""
    }

}
