/*
 * Successful response, code 0, carrying the ServiceUrls that LoginSyncTask applies to RestHelper
 * and saves after a pod lookup.
 */
package net.evvotec.sync.restclient.response;

import net.evvotec.sync.model.ServiceUrls;

public class ConfigResponse extends BaseResponse {

    private final ServiceUrls config;

    public ConfigResponse(String secret, ServiceUrls config) {
        super(0);
        this.config = config;
    }

    public ServiceUrls getConfig() {
        return config;
    }
}
