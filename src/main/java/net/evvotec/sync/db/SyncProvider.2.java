package net.evvotec.sync.db;

import android.net.Uri;

public class SyncProvider {
    /**
     * Every contract URI appends one path segment to this base. The authority must match the one
     * the provider declares.
     */
    static final Uri BASE_URI = Uri.parse("content://net.evvotec.sync.ui.db");
}
