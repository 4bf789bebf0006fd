package net.evvotec.sync.ui.fragments;

/**
 * Host calls of the main screen that none of its other listener interfaces declares: dialogs,
 * feed loading, drawer and toolbar state, and request handling.
 */
public interface MainFragmentListener {
    boolean closeActionMode();

    boolean isTablet();

    /**
     * Returns true when the error code was handled here.
     */
    boolean handleFatalError(int errorCode);

    void openFile(String fileLinkPath, boolean metadataOnly, boolean isTaskWaiting);

    void showClearCacheDialog();

    void cancelRequest();

    void syncDrawerState();

    void loadFeed(boolean refresh, int pageNumber);

    void setDisplayPath(String pathToDisplay);

    void dismissSnackbar();
}
