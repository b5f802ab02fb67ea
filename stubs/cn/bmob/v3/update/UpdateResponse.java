/*
 * Stand-in for the Bmob SDK's UpdateResponse: the newer version found.
 */
package cn.bmob.v3.update;

public class UpdateResponse {

    public final String version;
    public final int version_i;
    public final String path;
    public final String updateLog;

    public UpdateResponse(String version, int version_i, String path, String updateLog) {
        this.version = version;
        this.version_i = version_i;
        this.path = path;
        this.updateLog = updateLog;
    }
}
