package net.evvotec.sync.model;

import net.intermedia.securisync.ui.R;

/**
 * Helpers of the app's enums that the code keeps as plain ints. A value n stands for the enum's
 * constant with ordinal n - 1, and 0 stands for no constant.
 * <ul>
 * <li>CameraUploadPreference: 1 disabled, 2 all media, 3 new media only.</li>
 * <li>FileTypePreference: 1 photos and videos, 2 photos only.</li>
 * <li>NetworkTypePreference: 1 Wi-Fi only, 2 any network.</li>
 * <li>FolderSharingState: 1 shared by me, 2 shared with me, 3 not shared.</li>
 * <li>Web link level: 1 read.</li>
 * <li>Grantee type: 1 invited user, 2 regular user, 3 group, 4 any other type.</li>
 * </ul>
 */
public final class IntEnums {

    private static final String[] FOLDER_SHARING_STATES = {"SHARED_BY_ME", "SHARED_WITH_ME", "NOT_SHARED"};

    /** Level names as the server sends them, and their labels. */
    private static final String[] WEB_LINK_LEVELS = {"read"};
    private static final int[] WEB_LINK_LEVEL_LABELS = {R.string.permission_read};

    /** Grantee types as the server sends them; any other type is the last value. */
    private static final String[] GRANTEE_TYPES = {"invited_user", "regular_user", "group"};

    private IntEnums() {
    }

    /**
     * Ordinal of a value of any of these enums.
     */
    public static int ordinal(int value) {
        return value - 1;
    }

    public static int[] cameraUploadValues() {
        return new int[]{1, 2, 3};
    }

    public static int[] fileTypeValues() {
        return new int[]{1, 2};
    }

    public static int[] networkTypeValues() {
        return new int[]{1, 2};
    }

    /**
     * Name of a folder sharing state, as stored in the database.
     */
    public static String sharingStateName(int state) {
        return FOLDER_SHARING_STATES[state - 1];
    }

    /**
     * Folder sharing state of a stored name. Like Enum.valueOf, an unknown name throws.
     */
    public static int sharingStateOf(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        for (int i = 0; i < FOLDER_SHARING_STATES.length; i++) {
            if (FOLDER_SHARING_STATES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No enum constant FolderSharingState." + name);
    }

    /**
     * Web link level of a server name, 0 for a null or unknown name.
     */
    public static int webLinkLevelOf(String level) {
        for (int i = 0; i < WEB_LINK_LEVELS.length; i++) {
            if (WEB_LINK_LEVELS[i].equals(level)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Server name of a web link level.
     */
    public static String webLinkLevelName(int level) {
        return WEB_LINK_LEVELS[level - 1];
    }

    /**
     * String resource that labels a web link level.
     */
    public static int webLinkLevelLabel(int level) {
        return WEB_LINK_LEVEL_LABELS[level - 1];
    }

    /**
     * Grantee type of a server type name; a null or unknown name gives 4.
     */
    public static int granteeTypeOf(String type) {
        for (int i = 0; i < GRANTEE_TYPES.length; i++) {
            if (GRANTEE_TYPES[i].equals(type)) {
                return i + 1;
            }
        }
        return GRANTEE_TYPES.length + 1;
    }
}
