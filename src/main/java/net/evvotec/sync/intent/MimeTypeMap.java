package net.evvotec.sync.intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps file extensions, stored with their leading dot, to MIME types. Lookup lowercases the
 * extension, so "a.PDF" finds ".pdf" only if it was added in lower case. A name without a dot
 * looks up the empty key, and null returns null.
 */
public class MimeTypeMap {
    private final Map extensionMap;

    public MimeTypeMap() {
        extensionMap = new HashMap();
    }

    public String getMimeType(String file) {

        String extension = file == null ? null :
                (file.lastIndexOf(".") >= 0 ? file.substring(file.lastIndexOf(".")) : "");
        return extension == null ? null : (String) this.extensionMap.get(extension.toLowerCase());
    }

    public void addMapping(String extension, String mimeType) {
        this.extensionMap.put(extension, mimeType);
    }

}
