/*
 * Holds one process-wide current path string, which starts empty and is read through
 * getCurrentPath.
 */
package video.downloaderbrowser.app.file.browse.player.music

class AudioPlayer {
    companion object {

        private var currentPath: String = ""

        fun getCurrentPath(): String {
            return currentPath
        }

    }
}
