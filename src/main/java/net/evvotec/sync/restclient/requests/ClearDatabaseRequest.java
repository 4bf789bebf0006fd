/*
 * Runs a local step with no network call: execute2 calls SyncDao.loadAllIntoCache and then reports
 * code 0 without checking any outcome of that call.
 */
package net.evvotec.sync.restclient.requests;

import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.restclient.response.BaseResponse;

public class ClearDatabaseRequest extends BaseRequest {
    private static final String TAG = ClearDatabaseRequest.class.getSimpleName();

    @Override
    public BaseResponse execute2() {
        SyncDao.loadAllIntoCache();

        return new BaseResponse(0);
    }

    @Override
    public int getType() {
        return 23;
    }
}
