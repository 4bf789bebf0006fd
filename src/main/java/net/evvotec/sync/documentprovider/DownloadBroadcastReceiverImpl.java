/*
 * Routes download broadcasts for one path to its ServiceDownloadTask. A response with code 22
 * either restarts the download or completes it with the prompt text. Any other code completes it
 * with an exception that names the code.
 */
package net.evvotec.sync.documentprovider;

import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.PromptResponse;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;

public class DownloadBroadcastReceiverImpl extends DownloadBroadcastReceiver
{
    final ServiceDownloadTask downloadTask;

    public DownloadBroadcastReceiverImpl(ServiceDownloadTask downloadTask)
    {
        super();
        this.downloadTask = downloadTask;
    }

    @Override
    protected boolean matchesPath(String path)
    {
        // A task whose authority is null matches no broadcast; otherwise the path is compared
        // ignoring case.
        return downloadTask.authority != null && downloadTask.authority.equalsIgnoreCase(path);
    }

    @Override
    protected void onFinish(String path, BaseResponse response, boolean success)
    {
        // Responses with this code are cast to PromptResponse. A required prompt restarts the
        // download with true; otherwise the task completes with no error and with the prompt.
        if (response.getCode() == 22)
        {
            PromptResponse promptResponse = (PromptResponse)response;
            if (promptResponse.isRequired())
                downloadTask.startDownload(true);
            else
                downloadTask.onDownloaded(null, promptResponse.getPrompt());
        } else
        {
            downloadTask.onDownloaded(new Exception((new StringBuilder()).append("Failed to load: ").append(response.getCode()).toString()), null);
        }
    }
}
