/*
 * Adds Kafka Streams key metadata and a WebClient to the local store lookup. load asks which
 * instance is active for the key, then either reads the local store or calls that instance over
 * HTTP.
 */
package inc.yukawa.chain.kafka.dao.mono;

import java.util.Properties;

import org.apache.kafka.common.serialization.Serializer;
import org.apache.kafka.streams.KeyQueryMetadata;
import org.apache.kafka.streams.StreamsConfig;
import org.apache.kafka.streams.state.HostInfo;
import org.springframework.core.ResolvableType;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

/**
 * A store whose keys are spread over the instances of the application: a key that the streams metadata
 * puts on another instance is loaded from that instance's {@link #loadPath()}.
 */
public abstract class DistributedKafkaStoreLoadDao<K, V> extends KafkaStoreLoadDao<K, V> {

    private final WebClient webClient;
    private final Serializer<K> keySerializer;
    private final HostInfo self;
    private final Class<?> valueType;

    protected DistributedKafkaStoreLoadDao(WebClient webClient, String storeName, Properties streamProps,
                                           Serializer<K> keySerializer) {
        super(storeName, streamProps);
        this.webClient = webClient;
        this.keySerializer = keySerializer;
        // Parsed from application.server as host:port. It must match how this instance appears in
        // the metadata, or its own keys would be fetched over HTTP.
        this.self = HostInfo.buildFromEndpoint(streamProps.getProperty(StreamsConfig.APPLICATION_SERVER_CONFIG));
        // Resolves V from the concrete subclass, so a subclass of
        // DistributedKafkaStoreLoadDao<String, Order> gives Order; it is used to decode the remote
        // body.
        this.valueType = ResolvableType.forClass(getClass()).as(DistributedKafkaStoreLoadDao.class).resolveGeneric(1);
    }

    protected abstract String loadPath();

    @Override
    @SuppressWarnings("unchecked")
    public Mono<V> load(K key) {
        KeyQueryMetadata metadata = streams.queryMetadataForKey(storeName, key, keySerializer);
        HostInfo host = metadata.activeHost();
        // NOT_AVAILABLE, for example while partitions are being reassigned, falls back to the
        // local store.
        if (KeyQueryMetadata.NOT_AVAILABLE.equals(metadata) || self.equals(host)) {
            return super.load(key);
        }
        return webClient.get()
                .uri("http://" + host.host() + ":" + host.port() + loadPath() + "?id={id}", key)
                .retrieve()
                .bodyToMono((Class<V>) valueType);
    }
}
