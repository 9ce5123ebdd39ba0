/*
 * Exposes every ConnectClient call except putConfig under /connect/connectors. The connector name
 * is taken from the path, and each Mono is passed through unchanged.
 */
package inc.yukawa.chain.kafka.connect.admin;

import java.util.List;
import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

import reactor.core.publisher.Mono;

@RequestMapping(path = "/connect/connectors", produces = MediaType.APPLICATION_JSON_VALUE)
public class ConnectClientRest {

    private final ConnectClient connectClient;

    public ConnectClientRest(ConnectClient connectClient) {
        this.connectClient = connectClient;
    }

    /**
     * A GET without a name lists the connector names.
     */
    @GetMapping
    public Mono<List<String>> listConnectors() {
        return connectClient.listConnectors();
    }

    @GetMapping("/{name}/status")
    public Mono<Map<String, Object>> status(@PathVariable("name") String name) {
        return connectClient.status(name);
    }

    @GetMapping("/{name}/config")
    public Mono<Map<String, Object>> config(@PathVariable("name") String name) {
        return connectClient.config(name);
    }

    /**
     * For example, a POST to /connect/connectors/sink-a/restart restarts sink-a; the answer has no
     * body.
     */
    @PostMapping("/{name}/restart")
    public Mono<Void> restart(@PathVariable("name") String name) {
        return connectClient.restart(name);
    }

    /**
     * Removes the connector from Connect only. ConnectAdmin still holds its config, so a later
     * apply puts it back.
     */
    @DeleteMapping("/{name}")
    public Mono<Void> delete(@PathVariable("name") String name) {
        return connectClient.delete(name);
    }
}
