/*
 * Adds a filtered query, returning items and a total, to key lookup.
 */
package inc.yukawa.chain.base.mono.dao;

import inc.yukawa.chain.base.core.domain.result.QueryResult;

import reactor.core.publisher.Mono;

public interface MonoReadDao<K, V, F> extends MonoLoadDao<K, V> {

    Mono<QueryResult<V>> query(F filter);
}
