/*
 * A bottom dialog lists a video's download formats in two 2-column grids: video formats sorted by
 * resolution and then bitrate, and audio formats by bitrate. It acts as the ISelect for both
 * adapters and holds the one chosen format, which the adapters read back to draw their highlight.
 * The last chosen quality label is stored in MMKV under "DEAFULT_SELECTED" and pre-selected next
 * time, falling back to the first listed format. The Download button stays disabled until a format
 * is picked, and the two buttons report to an optional OnDialogButtonClickListener.
 */
package me.vd.lib.browser.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.dt.imageloader.ImageLoadOptions;
import me.dt.imageloader.ImageLoader;
import me.dt.libbase.mmkv.MMKVManager;
import me.vd.lib.browser.R;
import me.vd.lib.browser.download.DownloadManager;
import me.vd.lib.browser.model.video.MultiVideoInfo;
import me.vd.lib.browser.util.MediaSortUtils;
import me.vd.lib.log.glog.GLog;
import me.vd.lib.ui.widget.PointView;
import me.vd.lib.ui.widget.dialog.BottomFragmentDailog;
import me.vd.lib.vdutils.utils.TextUtil;

public class DownloadFormatDialog extends BottomFragmentDailog implements View.OnClickListener, ISelect {

    private ImageView thumbImage;
    private LinearLayout headerLayout;
    private TextView titleText;
    private TextView urlText;
    private TextView videoTipText;
    private RecyclerView videoRecyclerView;
    private TextView audioTipText;
    private RecyclerView audioRecyclerView;

    private TextView cancelButton;
    private TextView downloadButton;

    private MultiVideoInfo videoInfo;

    /**
     * The current choice, shared by both grids through getSelect; it stays null until select or
     * selectDefault runs.
     */
    private MultiVideoInfo.MediaFileFormats selectMediaFileFormat;

    private TextView errorTipText;

    private PointView pointView;

    private View selectedView;

    private String selectVideoTipText = "";
    private ScrollView topScrollView;
    public volatile boolean isDownloading;
    private TextView videoCoinTipText;
    private View videoCoinIcon;
    private TextView audioCoinTipText;
    private View audioCoinIcon;
    private TextView videoDurationText;
    private TextView coinBalanceNumText;
    private DownloadAdapter audioAdapter;
    private DownloadAdapter videoAdapter;
    private ImageView kindIcon;

    private String selectLabel = "";

    /**
     * Used when the system recreates the fragment; the null videoInfo it leaves is what onCreate
     * checks for.
     */
    public DownloadFormatDialog() {
        this(null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog recreated by the system has lost its video and listener, so it closes unseen.
        if (videoInfo == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    /**
     * The context kept here is the one updateVideoInfo uses, so it must not be null if that method
     * is called.
     */
    public DownloadFormatDialog(Context context, MultiVideoInfo multiVideoInfo, DownloadManager.DownloadListener downloadListener) {
        this.context = context;
        videoInfo = multiVideoInfo;
        this.downloadListener = downloadListener;
    }

    private OnDialogButtonClickListener dialogButtonClickListener;

    public void setOnDialogButtonClickListener(OnDialogButtonClickListener dialogButtonClickListener) {
        this.dialogButtonClickListener = dialogButtonClickListener;
    }

    private OnVideoSelectChangeListener videoSelectChangeListener;

    public void setOnVideoSelectChangeListener(OnVideoSelectChangeListener videoSelectChangeListener) {
        this.videoSelectChangeListener = videoSelectChangeListener;
    }

    @Override
    public int getScreenHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_yb_dowlaod_format, null);
        thumbImage = view.findViewById(R.id.ivVideoThumb);
        headerLayout = view.findViewById(R.id.llHeader);

        titleText = view.findViewById(R.id.tvTitle);
        urlText = view.findViewById(R.id.tvUrl);

        videoTipText = view.findViewById(R.id.tvVideoTip);
        videoRecyclerView = view.findViewById(R.id.rvVideo);

        audioTipText = view.findViewById(R.id.tvAudioTip);
        audioRecyclerView = view.findViewById(R.id.rvAudio);

        cancelButton = view.findViewById(R.id.tvCancel);
        downloadButton = view.findViewById(R.id.tvDownload);

        errorTipText = view.findViewById(R.id.tvErrorTip);

        pointView = view.findViewById(R.id.pointView);

        topScrollView = view.findViewById(R.id.slTop);

        videoCoinTipText = view.findViewById(R.id.tvVideoCoinTip);
        videoCoinIcon = view.findViewById(R.id.ivVideoCoin);

        audioCoinTipText = view.findViewById(R.id.tvAudioCoinTip);
        audioCoinIcon = view.findViewById(R.id.ivAudioCoin);

        videoDurationText = view.findViewById(R.id.tvVideoDurationTxt);

        coinBalanceNumText = view.findViewById(R.id.tvCoinBalanceNum);

        kindIcon = view.findViewById(R.id.ivKind);

        // A tap on the root view closes the dialog; child views with their own click listeners
        // consume their taps first.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        // Each adapter gets its own sorted copy; the same sorts run again below, and because they
        // are deterministic the first item of each list there is the first cell of the matching
        // grid.
        audioAdapter = new DownloadAdapter(getContext(), sortAudioFormats(videoInfo.getAudioFormats()), this);
        videoAdapter = new DownloadAdapter(getContext(), sortVideoFormats(videoInfo.getVideoFormats()), this);

        // Reads the label saved by select, or "" if nothing has been saved yet.
        String select = MMKVManager.getInstance().getString((String) null, "DEAFULT_SELECTED", "");
        GLog.d("DEAFULT_SELETEE  " + select);

        List<MultiVideoInfo.MediaFileFormats> videoSortList = sortVideoFormats(videoInfo.getVideoFormats());
        List<MultiVideoInfo.MediaFileFormats> audioSortList = sortAudioFormats(videoInfo.getAudioFormats());

        // keep the remembered quality only if one of the formats still offers it
        boolean isSuit = false;
        for (MultiVideoInfo.MediaFileFormats videoFormat : videoSortList) {
            if (select.equals(videoFormat.getQualityLabel())) {
                isSuit = true;
                break;
            }

        }

        if (!isSuit) {
            for (MultiVideoInfo.MediaFileFormats videoFormat : audioSortList) {
                if (select.equals(videoFormat.getQualityLabel())) {
                    isSuit = true;
                    break;
                }

            }
        }

        // If neither list offers the saved label, the first sorted video format is used, or else
        // the first audio format. For example, with videos sorted as [A, B], A's label becomes the
        // default.
        if (!isSuit) {
            if (videoSortList.size() > 0) {
                select = videoSortList.get(0).getQualityLabel();
            } else if (audioSortList.size() > 0) {
                select = audioSortList.get(0).getQualityLabel();
            } else {
                select = "";
            }
        }

        GLog.d("Suit  " + select);

        // Both adapters get the same label; whichever binds a matching cell first calls
        // selectDefault.
        audioAdapter.setDefaultSelect(select);
        videoAdapter.setDefaultSelect(select);


        titleText.setText(videoInfo.title);

        videoDurationText.setText(videoInfo.getDurationText());
        urlText.setText(videoInfo.webName);

        if (videoInfo.getThumbnail() != null && !videoInfo.getThumbnail().isEmpty()) {
            ImageLoadOptions.Builder builder = new ImageLoadOptions.Builder();
            builder.setPlaceholder(getContext().getDrawable(R.color.color_eeeeee));
            ImageLoader.INSTANCE.load(getContext(), videoInfo.getThumbnail(), thumbImage, builder.build());
        } else {
            thumbImage.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.color_eeeeee)));
        }

        // The video section and its grid appear only when the video list is non-empty; the spacing
        // is 16 pixels between cells and between rows.
        if (videoInfo.getVideoFormats().size() > 0) {
            videoRecyclerView.setVisibility(View.VISIBLE);
            videoRecyclerView.setVisibility(View.VISIBLE);

            videoCoinTipText.setVisibility(View.VISIBLE);
            videoCoinIcon.setVisibility(View.VISIBLE);

            videoRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            videoRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 16, 16, false));
            videoRecyclerView.setAdapter(videoAdapter);

            // The coin tip is shown and then blanked, and its icon hidden, so the row keeps its
            // place with no content.
            videoCoinTipText.setBackgroundResource(0);
            videoCoinTipText.setText("");
            videoCoinIcon.setVisibility(View.GONE);
        } else {
            videoRecyclerView.setVisibility(View.GONE);
            videoTipText.setVisibility(View.GONE);

            videoCoinTipText.setVisibility(View.GONE);
            videoCoinIcon.setVisibility(View.GONE);
        }

        if (videoInfo.getAudioFormats().size() > 0) {
            audioRecyclerView.setVisibility(View.VISIBLE);
            audioTipText.setVisibility(View.VISIBLE);

            audioCoinTipText.setVisibility(View.VISIBLE);
            audioCoinIcon.setVisibility(View.VISIBLE);

            audioRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 16, 16, false));
            audioRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            audioRecyclerView.setAdapter(audioAdapter);

            audioCoinTipText.setText("");

            audioCoinTipText.setBackgroundResource(0);
            audioCoinIcon.setVisibility(View.GONE);
        } else {
            audioRecyclerView.setVisibility(View.GONE);
            audioTipText.setVisibility(View.GONE);

            audioCoinTipText.setVisibility(View.GONE);
            audioCoinIcon.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        // Enabled again only by select or selectDefault, so Download can't be pressed with nothing
        // chosen.
        downloadButton.setEnabled(false);

        coinBalanceNumText.setText("");
        coinBalanceNumText.setVisibility(View.GONE);

        contentCreated = true;
        return view;
    }

    /**
     * Sorts a copy, leaving videoInfo's own list in its order, with the highest averageBitrate
     * first. For example, 128 against 160 gives 160 - 128 = 32 > 0, so 160 comes first.
     */
    private List<MultiVideoInfo.MediaFileFormats> sortAudioFormats(List<MultiVideoInfo.MediaFileFormats> formats) {
        List<MultiVideoInfo.MediaFileFormats> sort = new ArrayList<>(formats);
        Collections.sort(sort, new Comparator<MultiVideoInfo.MediaFileFormats>() {
            @Override
            public int compare(MultiVideoInfo.MediaFileFormats o1, MultiVideoInfo.MediaFileFormats o2) {
                return o2.averageBitrate - o1.averageBitrate;
            }
        });
        return sort;
    }

    /**
     * Resolution order comes from MediaSortUtils; formats of equal resolution go highest bitrate
     * first, as in the audio sort.
     */
    private List<MultiVideoInfo.MediaFileFormats> sortVideoFormats(List<MultiVideoInfo.MediaFileFormats> formats) {
        List<MultiVideoInfo.MediaFileFormats> sort = new ArrayList<>(formats);

        Collections.sort(sort, new Comparator<MultiVideoInfo.MediaFileFormats>() {
            @Override
            public int compare(MultiVideoInfo.MediaFileFormats o1, MultiVideoInfo.MediaFileFormats o2) {
                int i = MediaSortUtils.compareVideoResolution(o1.getQualityLabel(), o2.getQualityLabel());

                if (i == 0) {
                    return o2.averageBitrate - o1.averageBitrate;
                } else {
                    return i;
                }
            }
        });

        return sort;
    }

    /**
     * Cancel always closes the dialog after notifying the listener. Download closes it only when
     * no listener is set, and otherwise leaves closing to the listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCancel) {
            if (dialogButtonClickListener != null) {
                dialogButtonClickListener.onMultiVideoCancelClick();
            }
            dismiss();
        } else if (v.getId() == R.id.tvDownload) {
            if (dialogButtonClickListener != null) {
                dialogButtonClickListener.onMultiVideoDownloadClick();
            } else {
                dismiss();
            }
        }
    }

    public interface OnDialogButtonClickListener {
        public void onMultiVideoCancelClick();

        public void onMultiVideoDownloadClick();
    }

    /**
     * Runs when the user taps a cell. It stores the format, copies the page cover onto it when one
     * exists (changing the format object itself) and sets the video or blank kind icon. It then
     * saves the label for next time and refreshes both grids, so only this format stays
     * highlighted, before telling the change listener.
     */
    @Override
    public void select(MultiVideoInfo.MediaFileFormats videoInfo, View view) {
        downloadButton.setEnabled(true);
        this.selectMediaFileFormat = videoInfo;

        if (!TextUtil.isNull(this.videoInfo.cover)) {
            this.selectMediaFileFormat.cover = this.videoInfo.cover;
        }

        this.selectedView = view;
        if (videoInfo.isVideo()) {
            kindIcon.setImageResource(R.mipmap.icon_next_play_video_icon_24);
        } else {
            kindIcon.setImageResource(0);
        }

        MMKVManager.getInstance().put((String) null, "DEAFULT_SELECTED", (Object) videoInfo.getQualityLabel());
        audioAdapter.notifyDataSetChanged();
        videoAdapter.notifyDataSetChanged();
        if (videoSelectChangeListener != null) {
            videoSelectChangeListener.onVideoSelectChange(videoInfo);
        }
    }

    /**
     * Runs from inside an adapter's bind when the default label matches. It stores the choice like
     * select but does not save the label or refresh the adapters, so it never re-enters the bind
     * that called it.
     */
    @Override
    public void selectDefault(MultiVideoInfo.MediaFileFormats videoInfo, View view) {
        this.selectMediaFileFormat = videoInfo;

        if (!TextUtil.isNull(this.videoInfo.cover)) {
            this.selectMediaFileFormat.cover = this.videoInfo.cover;
        }

        this.selectedView = view;
        if (videoInfo.isVideo()) {
            kindIcon.setImageResource(R.mipmap.icon_next_play_video_icon_24);
        } else {
            kindIcon.setImageResource(0);
        }
        downloadButton.setEnabled(true);
        if (videoSelectChangeListener != null) {
            videoSelectChangeListener.onVideoSelectChange(videoInfo);
        }
    }

    @Override
    public MultiVideoInfo.MediaFileFormats getSelect() {
        return selectMediaFileFormat;
    }

    public interface OnVideoSelectChangeListener {
        public void onVideoSelectChange(MultiVideoInfo.MediaFileFormats videoInfo);
    }

    /**
     * Rebinds any cells on screen and reloads the thumbnail of the videoInfo held by the dialog,
     * using the constructor's context.
     */
    public void updateVideoInfo(MultiVideoInfo videoInfo1) {
        if (videoAdapter != null) {
            audioAdapter.notifyDataSetChanged();
        }

        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }

        ImageLoadOptions.Builder builder = new ImageLoadOptions.Builder();
        builder.setPlaceholder(context.getDrawable(R.color.color_eeeeee));
        ImageLoader.INSTANCE.load(context, videoInfo.getThumbnail(), thumbImage, builder.build());
    }

    private Context context;

    private final DownloadManager.DownloadListener downloadListener;

    private volatile boolean contentCreated = false;
}
