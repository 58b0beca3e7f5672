/*
 * Contract between a format adapter and its owner: report user and default picks, and return the
 * current pick.
 */
package me.vd.lib.browser.widget.dialog;

import android.view.View;

import me.vd.lib.browser.model.video.MultiVideoInfo;

interface ISelect {


    void select(MultiVideoInfo.MediaFileFormats videoInfo, View view);

    void selectDefault(MultiVideoInfo.MediaFileFormats videoInfo, View view);

    MultiVideoInfo.MediaFileFormats getSelect();
}
