/*
 * Binds each media format into a grid cell that shows its quality label and size, and highlights
 * the cell that matches the current pick. The adapter holds no selection of its own: it asks the
 * ISelect it was given for the current format and reports taps to it. A pending default label lets
 * the first bound cell with that label select itself once through selectDefault, and is then
 * cleared.
 */
package me.vd.lib.browser.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.dt.libbase.base.view.recyclerview.adapter.EasyRViewHolder;
import me.dt.libbase.base.view.recyclerview.adapter.EasySingleRvAdapter;
import me.vd.lib.browser.R;
import me.vd.lib.browser.model.video.MultiVideoInfo;
import me.vd.lib.vdutils.utils.FileSizeUtil;

public class DownloadAdapter extends EasySingleRvAdapter {

    /**
     * Quality label still waiting to be picked automatically; it is cleared on the first bind that
     * matches, so later rebinds do not pick it again.
     */
    private String defaultSelectLabel = "";

    private Context context;

    /**
     * Owner of the selection; the dialog passes itself to both of its adapters, so the highlight
     * check below works across the video and audio grids.
     */
    final ISelect selectListener;


    @Override
    public void onBindData(EasyRViewHolder holder, Object model, int pos) {
        final MultiVideoInfo.MediaFileFormats videoInfo = (MultiVideoInfo.MediaFileFormats) model;

        View gap = holder.itemView.findViewById(R.id.gap);

        // A missing or unparsable contentLength leaves 0 here, which makes the cell show " --"
        // instead of a size.
        long length = 0;
        try {
            length = Long.parseLong(videoInfo.contentLength);
        } catch (Exception e) {
        }

        TextView videoQuality = holder.itemView.findViewById(R.id.qualityTv);
        TextView videoSize = holder.itemView.findViewById(R.id.sizeTv);

        if (length == 0) {
            videoQuality.setText(videoInfo.getQualityLabel());
            videoSize.setText(" --");
        } else {

            // video-only streams are downloaded together with their separate audio track
            if (videoInfo.isVideo()) {
                if (videoInfo.isVideoOnly) {
                    if (videoInfo.extraAudio != null) {
                        try {
                            // For example, a 40,000,000-byte video-only stream whose audio is
                            // 3,000,000 bytes is shown as 43,000,000 bytes; an unparsable audio
                            // length adds nothing.
                            length += Long.parseLong(videoInfo.extraAudio.contentLength);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            videoQuality.setText(videoInfo.getQualityLabel());
            videoSize.setText(FileSizeUtil.formatFileSizeForMOneLeft(length));
        }

        // The toggle gives quick feedback only; select refreshes both adapters, so the lasting
        // highlight comes from the identity check below on rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                selectListener.select(videoInfo, holder.itemView);
            }
        });

        // Compared by reference, so only the exact object the owner holds is highlighted, not
        // another format with the same label.
        if (videoInfo == selectListener.getSelect()) {
            holder.itemView.setSelected(true);
            gap.setBackgroundResource(R.color.gap_yellow);
        } else {
            // The label is cleared before selectDefault runs, so within this adapter only the
            // first matching cell is auto-selected. selectDefault does not refresh the lists, so
            // other cells keep their grey gap until they are rebound.
            if (defaultSelectLabel.equals(videoInfo.getQualityLabel())) {
                defaultSelectLabel = "";
                holder.itemView.setSelected(true);
                selectListener.selectDefault(videoInfo, holder.itemView);

                gap.setBackgroundResource(R.color.gap_yellow);
            } else {
                holder.itemView.setSelected(false);
                gap.setBackgroundResource(R.color.color_DDDDDD);
            }
        }

    }

    /**
     * The list is passed straight to the base adapter; the dialog hands in already sorted copies.
     */
    public DownloadAdapter(Context context, List<MultiVideoInfo.MediaFileFormats> data, ISelect groupStateStore) {
        super(data);
        this.context = context;
        selectListener = groupStateStore;
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.item_download_format, parent, false);
    }

    /**
     * Must be called before the cells first bind, or no default pick happens.
     */
    public void setDefaultSelect(String defaultLabel) {
        this.defaultSelectLabel = defaultLabel;
    }
}
