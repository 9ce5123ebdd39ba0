/*
 * Exposes ConnectAdmin over HTTP under /admin/connect.
 */
package inc.yukawa.chain.kafka.connect.admin;

import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;

import reactor.core.publisher.Mono;

@RequestMapping(path = "/admin/connect", produces = MediaType.APPLICATION_JSON_VALUE)
public class ConnectAdminRest {

    private final ConnectAdmin connectAdmin;

    public ConnectAdminRest(ConnectAdmin connectAdmin) {
        this.connectAdmin = connectAdmin;
    }

    /**
     * GET /admin/connect/status answers each connector's status from Connect, keyed by name.
     */
    @GetMapping("/status")
    public Mono<Map<String, Object>> status() {
        return connectAdmin.status();
    }

    /**
     * PUT /admin/connect/apply sends every config again, as at start-up, and answers what Connect
     * returned.
     */
    @PutMapping("/apply")
    public Mono<Map<String, Object>> apply() {
        return connectAdmin.apply();
    }
}
