/*
 * Declares an empty model class that has no fields or methods.
 */
package video.downloaderbrowser.app.model.home

class HomePrimiumVarModel
