/*
 * Row widget that switches between a more button and a checkbox and reports taps on either along
 * with the row's MediaModel. The adapter sets the model and the listeners, then calls showMenu or
 * showCheckBox to choose the mode. A checkbox tap goes through changeCheck, which flips the stored
 * state, redraws the icon and then tells the check listener.
 */
package me.vd.lib.file.manager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import me.vd.lib.file.manager.R;
import me.vd.lib.file.manager.model.file.MediaModel;

/** Right side of a file row: the "more" button, or a checkbox in select mode. */
public class FileItemMenuView extends FrameLayout {

    public interface OnClickMenuListener {
        void onClickMore(View v, MediaModel mediaModel);
    }

    public interface OnCheckStateChangeListener {
        void onCheckChanged(View v, MediaModel mediaModel, boolean checked);
    }

    public ImageView ivMenuMore;
    public ImageView ivCheckBox;
    private OnClickMenuListener menuListener;
    private OnCheckStateChangeListener onCheckStateChangeListener;
    private MediaModel mediaModel;
    private boolean hiddenFileMore;
    private boolean checked;

    public FileItemMenuView(Context context) {
        this(context, null, 0);
    }

    public FileItemMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileItemMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_file_manager_view_file_item_menu, this, true);
        ivMenuMore = findViewById(R.id.ivMenuMore);
        ivCheckBox = findViewById(R.id.ivCheckBox);
        // The model passed is whatever setMediaModel last stored, or null if it was never called.
        ivMenuMore.setOnClickListener(v -> {
            if (menuListener != null) menuListener.onClickMore(v, mediaModel);
        });
        ivCheckBox.setOnClickListener(v -> changeCheck());
    }

    public void showMenu() {
        // hiddenFileMore is read only here, so a change to it takes effect at the next showMenu
        // call; checked is kept, not cleared.
        ivMenuMore.setVisibility(hiddenFileMore ? GONE : VISIBLE);
        ivCheckBox.setVisibility(GONE);
    }

    /**
     * changeCheck uses this too, so this is the one place that sets checked.
     */
    public void showCheckBox(boolean checked) {
        this.checked = checked;
        ivMenuMore.setVisibility(GONE);
        ivCheckBox.setVisibility(VISIBLE);
        ivCheckBox.setImageResource(checked ? R.mipmap.lib_file_manager_icon_checked : R.mipmap.lib_file_manager_icon_uncheck);
    }

    public void changeCheck() {
        showCheckBox(!checked);
        // Runs after showCheckBox, so the listener gets the new state, and it gets this view
        // rather than the tapped ImageView.
        if (onCheckStateChangeListener != null) onCheckStateChangeListener.onCheckChanged(this, mediaModel, checked);
    }

    public boolean isChecked() {
        return checked;
    }

    public OnClickMenuListener getMenuListener() {
        return menuListener;
    }

    public void setMenuListener(OnClickMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setOnCheckStateChangeListener(OnCheckStateChangeListener l) {
        this.onCheckStateChangeListener = l;
    }

    public MediaModel getMediaModel() {
        return mediaModel;
    }

    public void setMediaModel(MediaModel mediaModel) {
        this.mediaModel = mediaModel;
    }

    public boolean getHiddenFileMore() {
        return hiddenFileMore;
    }

    public void setHiddenFileMore(boolean hiddenFileMore) {
        this.hiddenFileMore = hiddenFileMore;
    }
}
