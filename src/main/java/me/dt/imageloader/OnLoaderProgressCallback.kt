/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package me.dt.imageloader

interface OnLoaderProgressCallback {
}
