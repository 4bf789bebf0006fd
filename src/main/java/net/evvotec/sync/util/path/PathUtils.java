package net.evvotec.sync.util.path;

import android.text.TextUtils;

import net.evvotec.sync.cache.SyncCache;

import java.util.Arrays;

/**
 * Static helpers for '/'-separated remote paths. User paths are built from the current account in
 * SyncCache on every call, so their results follow account changes.
 */
public class PathUtils {
    /**
     * Folder separator string.
     */
    public static final String separator = String.valueOf('/');

    /**
     * Appends the given names to the given path.
     *
     * @param root  parent path
     * @param names item names
     * @return new path
     */
    public static String join(String root, String... names) {
        // A null root is treated as an empty one.
        StringBuilder builder = new StringBuilder((root == null) ? "" : root);

        for (String name : names) {
            // A separator goes before a name unless nothing has been written yet. So join("/a",
            // "b", "c") gives "/a/b/c" and join(null, "b", "c") gives "b/c". Names are appended as
            // given, and separators inside them are not trimmed.
            if (builder.length() != 0 || !TextUtils.isEmpty(root))
                builder.append('/');
            builder.append(name);
        }

        return builder.toString();
    }

    /**
     * Verifies if text contains a chosen word.
     *
     * @param text text to search
     * @param word word to find
     * @return true when text contains chosen word
     */
    public static boolean containsIgnoreCase(String text, String word) {
        return (text != null) && (word != null) && text.toLowerCase().contains(word.toLowerCase());
    }

    /**
     * Build path for Camera uploads
     *
     * @return camera uploads remote path
     */
    public static String getCameraUploadsPath() {
        // With current account "u" this yields "/u/pictures/Camera uploads".
        return buildUserPath(join("pictures", "Camera uploads"));
    }

    /**
     * Gets file name from path.
     *
     * @return file name
     */
    public static String getFileName(String path) {
        String fileName = "";

        if (!TextUtils.isEmpty(path)) {
            int position = path.lastIndexOf('/');

            // Returns "" when the only slash is at index 0, as in "/file". "/a/b.txt" gives
            // "b.txt", and a path ending in a slash gives "".
            if (position > 0 && (position + 1 <= path.length())) {
                fileName = path.substring(position + 1, path.length());
            }
        }

        return fileName;
    }

    /**
     * Get user OFFLINE folder path.
     *
     * @return OFFLINE folder remote path
     */
    public static String getOfflinePath() {
        return buildUserPath("OFFLINE");
    }

    /**
     * Retrieves parent path for chosen file/folder.
     *
     * @param filePath path to chosen file/folder
     * @return parent path
     */
    public static String getParentPath(String filePath) {
        String parentPath = "";

        if (!TextUtils.isEmpty(filePath)) {
            int position = filePath.lastIndexOf('/');

            // "/a/b" gives "/a", while "/a", "a" and "" all give "". A top-level item therefore
            // has an empty parent.
            if (position > 0) {
                parentPath = filePath.substring(0, position);
            }

        }

        return parentPath;
    }

    /**
     * Gets the first segment of an absolute path, or null when there is none followed by a separator.
     */
    public static String getFirstSegment(String absolutePath) {
        // The search starts at index 1 to skip the leading separator, so the path is expected to
        // begin with one. "/home/x" gives "home", while "/home" and "//x" give null.
        int end = absolutePath != null ? absolutePath.indexOf('/', 1) : -1;
        return (end > 1) ? absolutePath.substring(1, end) : null;
    }

    /**
     * Splits path to segments
     *
     * @param path     path to split
     * @param startPos number of segments to skip
     * @return path segments
     */
    public static String[] splitPath(String path, int startPos) {

        if (!TextUtils.isEmpty(path)) {
            // Only one leading and one trailing separator are trimmed. "/a/b/c/" with startPos 1
            // yields ["b", "c"], and "/" yields an empty array.
            int start = (path.charAt(0) == '/') ? 1 : 0;
            int end = (path.charAt(path.length() - 1) == '/') ? path.length() - 1 : path.length();

            if (end > start) {
                // The trimmed range is used only for paths starting with the separator.
                // String.split drops trailing empty strings anyway, but inner empty segments, as
                // in "a//b", are kept.
                String safePath = path.startsWith(separator) ? path.substring(start, end) : path;

                String[] segments = safePath.split(separator);
                // startPos must not be negative, or copyOfRange throws.
                if (segments.length > startPos) {
                    return Arrays.copyOfRange(segments, startPos, segments.length);
                }

            }
        }

        return new String[0];
    }

    /**
     * Gets user root folder path.
     *
     * @return user root folder path
     */
    public static String getUserRootPath() {
        // Stays null when no account is set; otherwise it is "/" followed by the account.
        String userRootPath = null;

        String currentAccount = SyncCache.getInstance().getCurrentAccount();
        if (!TextUtils.isEmpty(currentAccount)) {
            userRootPath = "/" + currentAccount;
        }

        return userRootPath;
    }

    /**
     * Builds path for chosen user directory.
     *
     * @param folderName name of chosen folder
     * @return user directory
     */
    public static String buildUserPath(String folderName) {
        String userRootPath = getUserRootPath();
        return (userRootPath == null) ? null : join(userRootPath, folderName);
    }

    /**
     * Compares paths ignoring case.
     *
     * @param pathA first compared path
     * @param pathB second compared path
     * @return true if paths are equal
     */
    public static boolean equalsIgnoreCasePath(String pathA, String pathB) {
        return (pathA != null) && (pathB != null) && pathA.equalsIgnoreCase(pathB);
    }

    /**
     * Checks if specified path is located in user root folder.
     *
     * @param path checked path
     * @return true if path is in user root folder
     */
    public static boolean isInUserRoot(String path) {
        String userRoot = getUserRootPath();

        // Matches direct children only, ignoring case. With root "/u", "/u/docs" matches, but
        // "/u/docs/x" and "/u" do not.
        return !TextUtils.isEmpty(path) && (userRoot != null) && getParentPath(path).equalsIgnoreCase(userRoot);
    }

    /**
     * Checks if specified path is the same as the user directory.
     *
     * @param path path to check
     * @param key  folder name of chosen user directory
     * @return true when paths are the same
     */
    public static boolean isPathOfUser(String path, String key) {
        String userPath = buildUserPath(key);

        // An exact match ignoring case, so "/U/OFFLINE" equals "/u/OFFLINE".
        return !TextUtils.isEmpty(path) && path.equalsIgnoreCase(userPath);
    }

    /**
     * Checks if specified path is the same as the Offline folder path.
     *
     * @param path path to check
     * @return true when paths are the same
     */
    public static boolean isOfflinePath(String path) {
        return isPathOfUser(path, "OFFLINE");
    }

    /**
     * Checks if both specified path have the same first segment. For example path "/home/home/file_a"
     * and "/home/storage/file_b" contains the same first segment "home".
     *
     * @param pathA first compared path
     * @param pathB second compared path
     * @return true if first segments are equal
     */
    public static boolean isSameFirstSegment(String pathA, String pathB) {
        String segmentA = getFirstSegment(pathA);
        String segmentB = getFirstSegment(pathB);

        // Unlike the other comparisons in this class, segments are compared case-sensitively.
        return (segmentA != null) && (segmentB != null) && segmentA.equals(segmentB);
    }

    /**
     * Checks if path starts with user root segment.
     *
     * @param path checked path
     * @return true if path starts with user root segment
     */
    public static boolean startsWithUserRoot(String path) {
        String userRoot = getUserRootPath();

        // A case-sensitive character prefix test; no separator is required after the root.
        return !TextUtils.isEmpty(path) && (userRoot != null) && path.startsWith(userRoot);
    }

    /**
     * Sets file path to lowercase.
     *
     * @param path source path
     * @return lowercase path
     */
    public static String toLowerCasePath(String path) {
        return TextUtils.isEmpty(path) ? "" : path.toLowerCase();
    }

    /**
     * Verifies if text contains a chosen start phrase.
     *
     * @param text   checked text
     * @param prefix text to search
     * @return true when text contains chosen start phrase
     */
    public static boolean startsWithIgnoreCase(String text, String prefix) {
        return (text != null) && (prefix != null) && text.toLowerCase().startsWith(prefix.toLowerCase());
    }

    /**
     * True when path is root or lies below it, on whole path segments and ignoring case: "/a" holds
     * "/a" and "/a/b" but not "/ab".
     */
    public static boolean isSameOrBelow(String path, String root) {
        return startsWithIgnoreCase(path + "/", root + "/");
    }

    /**
     * Replaces fragment of file path.
     *
     * @param path     source path
     * @param oldValue phrase to replace
     * @param newValue value of replaced phrase
     * @return new path
     */
    public static String replacePrefix(String path, String oldValue, String newValue) {
        // The path is not checked to start with oldValue, so callers must ensure it does, and all
        // arguments must be non-null. replacePrefix("/a/b", "/a", "/x") gives "/x/b", and a path
        // shorter than oldValue is returned unchanged.
        if (path.length() == oldValue.length()) {
            return newValue;
        } else if (path.length() > oldValue.length()) {
            return newValue + path.substring(oldValue.length());
        }
        return path;
    }

    /**
     * Returns remote folder name for specified folder type
     *
     * @param folderType type of specified folder
     *
     * @return folder name
     */
    public static String getFolderNameForType(int folderType) {
        // Unlisted types return null, so callers must handle it. Case 8 yields the same folder
        // name that getOfflinePath uses.
        switch (folderType) {
            case 2:
                return "desktop";
            case 3:
                return "documents";
            case 4:
                return "downloads";
            case 1:
                return "filesync";
            case 5:
                return "music";
            case 6:
                return "pictures";
            case 7:
                return "videos";
            case 8:
                return "OFFLINE";
            case 11:
                return "FEED";
            default:
                return null;
        }
    }

    /**
     * True when path lies under root, ignoring case; see startsWithIgnoreCase.
     */
    public static boolean isSubPath(String path, String root) {
        return startsWithIgnoreCase(path, root);
    }

    public static boolean isInside(String folder, String path) {
        return startsWithIgnoreCase(path, folder);
    }

    /**
     * True for the user's "filesync" folder, the root that is synced as a whole.
     */
    public static boolean isSyncRoot(String path) {
        return isPathOfUser(path, getFolderNameForType(1));
    }
}
