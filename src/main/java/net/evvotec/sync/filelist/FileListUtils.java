package net.evvotec.sync.filelist;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.FileInfo;

/**
 * Sorting and filtering of item lists. An item's name is its getName().
 */
public class FileListUtils {

    public static void sortByName(List<? extends SyncItem> items) {
        Collections.sort(items, new Comparator<SyncItem>() {
            @Override
            public int compare(SyncItem first, SyncItem second) {
                return String.CASE_INSENSITIVE_ORDER.compare(nameOf(first), nameOf(second));
            }
        });
    }

    /**
     * Sorts the items from startIndex on, the files of a listing, newest modification first.
     */
    public static void sortFilesByDateFrom(List<? extends SyncItem> items, int startIndex) {
        Collections.sort(items.subList(startIndex, items.size()), new Comparator<SyncItem>() {
            @Override
            public int compare(SyncItem first, SyncItem second) {
                return Long.compare(modifiedTimeOf(second), modifiedTimeOf(first));
            }
        });
    }

    /**
     * The items whose name contains text; case is ignored unless matchCase is set.
     */
    public static List<SyncItem> filterFiles(List<? extends SyncItem> items, String text, boolean matchCase) {
        List<SyncItem> result = new ArrayList<>();
        String needle = matchCase ? text : text.toLowerCase(Locale.getDefault());
        for (SyncItem item : items) {
            String name = matchCase ? nameOf(item) : nameOf(item).toLowerCase(Locale.getDefault());
            if (name.contains(needle)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Oldest first, by the modification time of the file at getRemotePath().
     */
    public static void sortByModificationDate(List<FileInfo> records) {
        Collections.sort(records, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo first, FileInfo second) {
                return Long.compare(lastModifiedOf(first), lastModifiedOf(second));
            }
        });
    }

    private static String nameOf(SyncItem item) {
        return item.getName() == null ? "" : item.getName();
    }

    private static long modifiedTimeOf(SyncItem item) {
        return item instanceof FileItem ? ((FileItem) item).getModifiedTime() : 0;
    }

    private static long lastModifiedOf(FileInfo record) {
        return record.getRemotePath() == null ? 0 : new File(record.getRemotePath()).lastModified();
    }
}
