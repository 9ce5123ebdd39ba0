package inc.yukawa.chain.kafka.connect.admin;

import java.util.List;
import java.util.Map;

import reactor.core.publisher.Mono;

/**
 * The calls of Kafka Connect's REST API that the admin needs.
 */
public interface ConnectClient {

    Mono<List<String>> listConnectors();

    Mono<Map<String, Object>> status(String name);

    Mono<Map<String, Object>> config(String name);

    Mono<Map<String, Object>> putConfig(String name, Map<String, Object> config);

    Mono<Void> restart(String name);

    Mono<Void> delete(String name);
}
