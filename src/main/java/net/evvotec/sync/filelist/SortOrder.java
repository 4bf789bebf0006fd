package net.evvotec.sync.filelist;

/**
 * Order of the file lists, chosen in the sort dialog. Folders always come first.
 */
public enum SortOrder {
    BY_ALPHABET,
    BY_MODIFICATION_DATE
}
