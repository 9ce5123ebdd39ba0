/*
 * Ties a Kafka Streams instance to the Spring lifecycle and serves single-key reads from its
 * queryable key-value store as Monos. start() builds the topology from the subclass's
 * buildStreams() with streamProps and starts it. stop() closes it and clears the field, and
 * isRunning() reads that field. getKeyValueStore() and load() need start() to have run first,
 * since streams is null before it and after stop().
 */
package inc.yukawa.chain.kafka.dao.mono;

import inc.yukawa.chain.base.mono.dao.MonoLoadDao;

import java.util.Properties;

import org.apache.kafka.streams.KafkaStreams;
import org.apache.kafka.streams.StoreQueryParameters;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.state.QueryableStoreTypes;
import org.apache.kafka.streams.state.ReadOnlyKeyValueStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.SmartLifecycle;

import reactor.core.publisher.Mono;

/**
 * Runs the Kafka Streams that {@link #buildStreams()} builds while the application runs,
 * and loads from their local key-value store.
 */
public abstract class KafkaStoreLoadDao<K, V> implements MonoLoadDao<K, V>, SmartLifecycle {
    private static final Logger LOG = LoggerFactory.getLogger(KafkaStoreLoadDao.class);

    protected final String storeName;
    protected final Properties streamProps;
    protected KafkaStreams streams;

    protected KafkaStoreLoadDao(String storeName, Properties streamProps) {
        this.storeName = storeName;
        this.streamProps = streamProps;
    }

    protected abstract StreamsBuilder buildStreams();

    @Override
    public void start() {
        String name = getClass().getSimpleName();
        streams = new KafkaStreams(buildStreams().build(streamProps), streamProps);
        // The simple name is read once outside the lambda, so every state change is logged under
        // the concrete subclass's name.
        streams.setStateListener((newState, oldState) -> LOG.info("{} {}", name, newState));
        streams.start();
    }

    @Override
    public void stop() {
        streams.close();
        streams = null;
    }

    @Override
    public boolean isRunning() {
        return streams != null;
    }

    public ReadOnlyKeyValueStore<K, V> getKeyValueStore() {
        return streams.store(StoreQueryParameters.fromNameAndType(storeName, QueryableStoreTypes.keyValueStore()));
    }

    @Override
    public Mono<V> load(K key) {
        // fromCallable waits until subscription to look up the store, and it turns a null from get
        // (a key that is absent) into an empty Mono. An exception from the store lookup becomes an
        // error signal instead of being thrown to the caller.
        return Mono.fromCallable(() -> getKeyValueStore().get(key));
    }
}
