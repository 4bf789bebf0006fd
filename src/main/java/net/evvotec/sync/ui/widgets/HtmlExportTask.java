/*
 * Converts a CSV file, named by a URI string, into an HTML table file in the same directory, then
 * loads that file into a TextWebView. The work runs in the background: doInBackground writes a
 * fixed document header, then one HTML fragment per CsvReader.readRowAsHtml call, then a footer,
 * and returns the new file's URI. onPostExecute runs on the UI thread with that URI, clears the
 * view's task reference and loads the page. Cancelling stops the row loop at the next row and
 * makes the result null.
 */
package net.evvotec.sync.ui.widgets;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.evvotec.sync.util.path.CsvReader;

    class HtmlExportTask extends AsyncTask<String, Void, String> {
        final TextWebView webView;

        HtmlExportTask(TextWebView view, TextWebChromeClient client) {
            webView = view;
        }

        /**
         * Only strings[0] is read, and it must parse as a URI with a file path. The method returns
         * the new file's URI string, or null on cancellation or IOException.
         */
        protected String doInBackground(String... strings) {
            CsvReader reader;
            FileWriter writer;
            String path = strings[0];
            File destFile = new File(Uri.parse(path).getPath());
            FileReader fileReader = null;
            reader = null;
            writer = null;
            try {
                // The output is named by the current millisecond count plus ".html" and sits
                // beside the source file.
                File newDest = new File(destFile.getParentFile(), System.currentTimeMillis() + ".html");
                // The URI is still returned when the file already exists
                if (newDest.createNewFile()) {
                    fileReader = new FileReader(destFile);
                    reader = new CsvReader(fileReader);
                    writer = new FileWriter(newDest);
                    writer.write("<!DOCTYPE html><html><body><table border=\"1\">");
                    // Cancellation is checked before each row, so a cancel takes effect at the
                    // next row boundary; a null row means the input has ended.
                    while (!isCancelled()) {
                        String line = reader.readRowAsHtml();
                        if (line == null) {
                            break;
                        }
                        writer.write(line);
                    }
                    // The footer is still written after a cancel, but then the result below is
                    // null.
                    writer.write("</table></body></html>");
                    writer.flush();
                }
                String result = !isCancelled() ? Uri.fromFile(newDest).toString() : null;
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
                return result;
            } catch (IOException error) {
                error.printStackTrace();
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (Throwable e) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
                throw e;
            }
            return null;
        }

        protected void onPostExecute(String s2) {
            // The task reference is cleared before any loading happens, whatever the outcome.
            webView.setCsvTask(null);
            if (!isCancelled()) {
                webView.loadUrl(s2);
            }
        }
    }
