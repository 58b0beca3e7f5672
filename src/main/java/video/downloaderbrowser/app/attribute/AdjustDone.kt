/*
 * Declares an empty class with no members or behaviour of its own.
 */
package video.downloaderbrowser.app.attribute

class AdjustDone
