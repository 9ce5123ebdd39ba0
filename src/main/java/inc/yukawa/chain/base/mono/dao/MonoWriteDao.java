package inc.yukawa.chain.base.mono.dao;

import reactor.core.publisher.Mono;

public interface MonoWriteDao<K, V> {

    Mono<V> put(K key, V value);

    /**
     * @return the number of values deleted
     */
    Mono<Integer> delete(K key);
}
