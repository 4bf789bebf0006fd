/*
 * Forwards results from a ResultReceiver callback to a StructureManager, together with the parent
 * id and request code captured at construction. Only result code 2 is forwarded, with the
 * BaseResponse read from the EXTRA_RESPONSE extra.
 */
package net.evvotec.sync.documentprovider;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import net.evvotec.sync.restclient.response.BaseResponse;

public class StructureResultReceiver extends ResultReceiver
{
    final StructureManager structureManager;
    private final String parentId;
    private final int requestCode;

    public StructureResultReceiver(StructureManager structureManager, Handler handler, String parentId, int requestCode)
    {
        super(handler);
        this.structureManager = structureManager;
        this.parentId = parentId;
        this.requestCode = requestCode;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        String tag = StructureManager.TAG;
        // Every other result code is dropped without notifying the manager.
        if (resultCode == 2)
        {
            BaseResponse response = (BaseResponse)resultData.getSerializable("EXTRA_RESPONSE");
            structureManager.onRequestResult(response, parentId, requestCode);
        }
    }
}
