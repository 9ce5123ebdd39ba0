/*
 * Pushes a fixed map of connector configs, keyed by connector name, to Kafka Connect through a
 * ConnectClient and collects the answers. apply and status both go through eachConnector, which
 * calls the client once per connector and gathers a map from each name to its answer.
 */
package inc.yukawa.chain.kafka.connect.admin;

import java.util.Map;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Keeps the connectors of a module in Kafka Connect: their configs are put at start and on request.
 */
public class ConnectAdmin {
    private static final Logger LOG = LoggerFactory.getLogger(ConnectAdmin.class);

    private final ConnectClient client;
    private final Map<String, Map<String, Object>> connectors;

    public ConnectAdmin(ConnectClient client, Map<String, Map<String, Object>> connectors) {
        this.client = client;
        this.connectors = connectors;
    }

    @EventListener(ApplicationReadyEvent.class)
    public void applyAtStart() {
        // Subscribes without waiting, so start-up goes on while the configs are sent; the outcome
        // shows only in the log.
        apply().subscribe(applied -> LOG.info("connectors applied: {}", applied.keySet()),
                e -> LOG.error("connectors not applied", e));
    }

    /**
     * @return the config Connect answered, by connector
     */
    public Mono<Map<String, Object>> apply() {
        return eachConnector((name, config) -> client.putConfig(name, config));
    }

    /**
     * @return the status, by connector
     */
    public Mono<Map<String, Object>> status() {
        return eachConnector((name, config) -> client.status(name));
    }

    private Mono<Map<String, Object>> eachConnector(BiFunction<String, Map<String, Object>, Mono<Map<String, Object>>> call) {
        // flatMap runs the calls concurrently, so a failing call errors the whole result, and an
        // empty connectors map gives an empty map. The cast to Object fits each answer into
        // Map<String, Object>.
        return Flux.fromIterable(connectors.entrySet())
                .flatMap(connector -> call.apply(connector.getKey(), connector.getValue())
                        .map(answer -> Map.entry(connector.getKey(), (Object) answer)))
                .collectMap(Map.Entry::getKey, Map.Entry::getValue);
    }
}
