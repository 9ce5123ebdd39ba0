/*
 * Implements ConnectClient with a WebClient whose base URL must point at Kafka Connect's REST API.
 * Each method is one request whose JSON body is read into a list, a map or nothing.
 */
package inc.yukawa.chain.kafka.connect.admin;

import java.util.List;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

public class ConnectClientWebFlux implements ConnectClient {

    /**
     * Shared type token for answers that are JSON objects, read as Map<String, Object>.
     */
    private static final ParameterizedTypeReference<Map<String, Object>> MAP = new ParameterizedTypeReference<>() {
    };

    private final WebClient webClient;

    public ConnectClientWebFlux(WebClient webClient) {
        this.webClient = webClient;
    }

    @Override
    public Mono<List<String>> listConnectors() {
        // The diamond infers List<String> from the return type.
        return webClient.get().uri("/connectors").retrieve().bodyToMono(new ParameterizedTypeReference<>() {
        });
    }

    @Override
    public Mono<Map<String, Object>> status(String name) {
        // retrieve() turns a 4xx or 5xx answer, such as one for an unknown name, into an error
        // signal.
        return webClient.get().uri("/connectors/{name}/status", name).retrieve().bodyToMono(MAP);
    }

    @Override
    public Mono<Map<String, Object>> config(String name) {
        return webClient.get().uri("/connectors/{name}/config", name).retrieve().bodyToMono(MAP);
    }

    @Override
    public Mono<Map<String, Object>> putConfig(String name, Map<String, Object> config) {
        // A PUT to a connector's config creates the connector when it is absent and updates it
        // otherwise, which lets ConnectAdmin.apply run again and again.
        return webClient.put().uri("/connectors/{name}/config", name).bodyValue(config).retrieve().bodyToMono(MAP);
    }

    @Override
    public Mono<Void> restart(String name) {
        // A Void body completes the Mono empty once the response arrives.
        return webClient.post().uri("/connectors/{name}/restart", name).retrieve().bodyToMono(Void.class);
    }

    @Override
    public Mono<Void> delete(String name) {
        return webClient.delete().uri("/connectors/{name}", name).retrieve().bodyToMono(Void.class);
    }
}
