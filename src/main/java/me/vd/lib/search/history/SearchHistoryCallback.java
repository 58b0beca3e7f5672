package me.vd.lib.search.history;

/** Tells the host what the user did in the search history view. */
public interface SearchHistoryCallback {
    void onSearch(String keyword, int count);

    void onClickItemDelete(String keyword);

    void onDeleteHistory();

    void onClickCancle();

    void onClickDialogDelete();

    void onClickDialogCancle();
}
