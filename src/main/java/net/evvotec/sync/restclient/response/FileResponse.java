/*
 * Successful response, code 0, naming a file by its name, path and hash; it holds these values and
 * adds no logic.
 */
package net.evvotec.sync.restclient.response;

public class FileResponse extends BaseResponse {

    private final String name;

    private final String path;

    private final String hash;

    public FileResponse(String name,
                        String path,
                        String hash) {
        super(0);
        this.name = name;
        this.path = path;
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public String getHash() {
        return hash;
    }

    public String getPath() {
        return path;
    }
}
