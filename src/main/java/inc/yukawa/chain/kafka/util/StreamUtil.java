/*
 * Resolves a configured host, replacing the value "auto" with this machine's address as
 * InetAddress reports it.
 */
package inc.yukawa.chain.kafka.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class StreamUtil {

    private StreamUtil() {
    }

    /**
     * @return the given host, or this host's address for "auto"
     */
    public static String initHostAddress(String host) {
        // Only the exact string "auto" is resolved; a null host is not "auto" and comes back null.
        if (!"auto".equals(host)) {
            return host;
        }
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            throw new IllegalStateException("no address of this host", e);
        }
    }
}
