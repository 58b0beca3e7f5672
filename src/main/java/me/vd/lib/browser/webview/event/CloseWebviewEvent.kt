/*
 * Empty event type with no fields, so its type alone is the message.
 */
package me.vd.lib.browser.webview.event

class CloseWebviewEvent {
}
