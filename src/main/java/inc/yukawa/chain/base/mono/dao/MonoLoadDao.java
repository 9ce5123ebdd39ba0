/*
 * Asynchronous lookup of one value by key, returned as a Mono.
 */
package inc.yukawa.chain.base.mono.dao;

import reactor.core.publisher.Mono;

public interface MonoLoadDao<K, V> {

    Mono<V> load(K key);
}
