/*
 * Builds a MimeTypeMap by walking a pull parser's events until the end of the document. Each type
 * start tag adds its extension and mimetype attributes as one mapping. The MimeTypes root and all
 * other events are passed over.
 */
package net.evvotec.sync.intent;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MimeTypeParser {
    private MimeTypeMap mimeTypeMap;
    private XmlPullParser parser;
    public MimeTypeParser() {

    }

    public MimeTypeMap parse(final XmlResourceParser parser) throws IOException, XmlPullParserException {
        this.parser = parser;
        mimeTypeMap = new MimeTypeMap();

        // Reading starts from the parser's current event, so a freshly obtained resource parser is
        // read from its beginning.
        int eventType = this.parser.getEventType();
        boolean done = false;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = this.parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (name.equals("MimeTypes")) {
                        // root element, nothing to read
                    } else if (name.equals("type")) {
                        // A missing attribute yields null, which is stored as is in the map.
                        String extension = this.parser.getAttributeValue(null, "extension");
                        String mimetype = this.parser.getAttributeValue(null, "mimetype");
                        mimeTypeMap.addMapping(extension, mimetype);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equals("MimeTypes")) {
                        done = true;
                    }
                    break;
            }

            eventType = this.parser.next();
        }

        return mimeTypeMap;
    }

}
