/*
 * Reads CSV text one logical row at a time and returns each row as an HTML table row with every
 * cell HTML-escaped. A quoted field may span physical lines, so readRowAsHtml keeps pulling lines
 * through readLine until the quote closes or the input ends. Calls must be made in sequence on one
 * reader. close releases the underlying reader.
 */
package net.evvotec.sync.util.path;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CsvReader {
    private BufferedReader reader;
    private char separator, quoteChar;
    private boolean hasMore = true, started;

    public CsvReader(Reader myreader) {
        reader = new BufferedReader(myreader);
        separator = ',';
        quoteChar = '"';
    }

    private String readLine() throws IOException {
        if (!started) {
            started = true;
        }

        String newLine = reader.readLine();
        if (newLine == null) {
            hasMore = false;
        }

        // After the first null from the reader, every later call also returns null.
        if (!hasMore)
            return null;
        return newLine;
    }

    public void close() throws IOException {
        reader.close();
    }

    public String readRowAsHtml() throws IOException {
        String nextLine = readLine();
        boolean multiLine = false;
        String[] result = null;

        // At the end of the input this returns null, which tells the caller that no rows are left.
        if ((!hasMore) || (nextLine == null)) return null;
        List<String> tokensOnThisLine = new ArrayList<>();
        StringBuffer sb = new StringBuffer();

        // multiLine is true while inside quotes. If a line ends inside quotes, the loop appends a
        // line break, reads the next physical line and continues the same token. At the end of the
        // input the open token is kept, ending with that line break.
        do {
            if (multiLine)
                sb.append("\n");  // preserve line breaks

            if (multiLine) {
                nextLine = readLine();
                if (nextLine == null)
                    break;
            }

            for (int k = 0; k < nextLine.length(); k++) {
                char c = nextLine.charAt(k);
                if (c == quoteChar) {
                    // A doubled quote stands for one literal quote only inside quotes.
                    if (multiLine && nextLine.length() > k + 1
                            && nextLine.charAt(k + 1) == quoteChar) {
                        // this is an escaped double quote: Copy one on and
                        // skip the escape character
                        sb.append(nextLine.charAt(k + 1));
                        k++;
                    } else {
                        multiLine = !multiLine;
                        // A quote is kept as text only when it is past the third character and
                        // neither neighbour is a separator, and it still toggles the quote state.
                        // For a,"b,c",d both quotes touch a separator, so the row becomes a | b,c
                        // | d.
                        if (k > 2 && nextLine.charAt(k - 1) != separator
                                && nextLine.length() > k + 1
                                && nextLine.charAt(k + 1) != separator
                        ) {
                            sb.append((c));
                        }
                    }
                } else {
                    if (c == separator && !multiLine) {
                        tokensOnThisLine.add(sb.toString());
                        sb = new StringBuffer(); // start work on next token
                    } else {
                        sb.append((c));
                    }
                }
            }
        } while (multiLine);

        // The last token has no trailing separator, so it is added here; an empty line gives one
        // empty cell.
        tokensOnThisLine.add(sb.toString());
        // line is done - collect the tokens
        result = tokensOnThisLine.toArray(new String[0]);

        if (result == null)
            return null;

        StringBuilder htmlData = new StringBuilder();
        htmlData.append("<tr>");
        for (String column : result) {
            htmlData.append("<td>")
                    .append(TextUtils.htmlEncode(column))
                    .append("</td>");

        }
        htmlData.append("</tr>");
        return htmlData.toString();
    }

}
