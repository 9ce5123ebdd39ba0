/*
 * Builds the outside URL of a service from its first scheme, host, port and path.
 */
package inc.yukawa.chain.base.service.util;

public final class ExtHostUtil {

    private ExtHostUtil() {
    }

    public static String getExtServiceUrl(String[] schemes, String host, int port, String path) {
        return schemes[0] + "://" + host + ":" + port + path;
    }
}
