/*
 * Passes each operation to one of three DAOs given at construction: load to store, query to
 * readDao and deleteKey to writeDao. Loading and querying can therefore use different back ends.
 */
package inc.yukawa.chain.base.mono.repos;

import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.mono.dao.MonoLoadDao;
import inc.yukawa.chain.base.mono.dao.MonoReadDao;
import inc.yukawa.chain.base.mono.dao.MonoWriteDao;

import reactor.core.publisher.Mono;

/**
 * A repository that loads from a store, queries a read DAO and writes through a write DAO.
 */
public abstract class CompositeRepos<K, V, F> {

    protected final MonoLoadDao<K, V> store;
    protected final MonoReadDao<K, V, F> readDao;
    protected final MonoWriteDao<K, V> writeDao;

    protected CompositeRepos(MonoLoadDao<K, V> store, MonoReadDao<K, V, F> readDao, MonoWriteDao<K, V> writeDao) {
        this.store = store;
        this.readDao = readDao;
        this.writeDao = writeDao;
    }

    public Mono<V> load(K key) {
        return store.load(key);
    }

    public Mono<QueryResult<V>> query(F filter) {
        return readDao.query(filter);
    }

    /**
     * Passes on the writeDao's count. KafkaAsyncWriteDao reports 1 once its tombstone is sent,
     * whether or not the key existed.
     */
    public Mono<Integer> deleteKey(K key) {
        return writeDao.delete(key);
    }
}
