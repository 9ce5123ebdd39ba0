/*
 * Turns MonoWriteDao calls into Kafka sends of a key and a value.
 */
package inc.yukawa.chain.kafka.dao.mono;

import inc.yukawa.chain.base.mono.dao.MonoWriteDao;

import org.springframework.kafka.core.KafkaTemplate;

import reactor.core.publisher.Mono;

/**
 * Writes to the default topic of the template; a delete writes a tombstone.
 */
public class KafkaAsyncWriteDao<K, V> implements MonoWriteDao<K, V> {

    private final KafkaTemplate<K, V> template;

    public KafkaAsyncWriteDao(KafkaTemplate<K, V> template) {
        this.template = template;
    }

    @Override
    public Mono<V> put(K key, V value) {
        // The supplier defers the send until subscription. The Mono then completes with the given
        // value once the send succeeds, or errors if it fails.
        return Mono.fromFuture(() -> template.sendDefault(key, value).completable()).thenReturn(value);
    }

    @Override
    public Mono<Integer> delete(K key) {
        // A null value is a tombstone, which lets a compacted topic drop the key. The result is 1
        // whether or not the key existed.
        return Mono.fromFuture(() -> template.sendDefault(key, null).completable()).thenReturn(1);
    }
}
