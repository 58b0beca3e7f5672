/*
 * Single-method listener that receives a nullable VideoTagInfo when one is delivered.
 */
package me.vd.lib.browser.videoparse.urlparsor

interface OnVideoTagInfoGetListener {
        fun onVideoTagInfoGet(tagInfo: VideoTagInfo?)
}
