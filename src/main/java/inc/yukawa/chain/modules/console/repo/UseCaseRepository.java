/*
 * Combines the Kafka-backed use-case store with a read DAO and a write DAO through the composite
 * repository base. It adds two direct paths: a predicate scan over the local store, and a load
 * that goes straight to the read DAO.
 */
package inc.yukawa.chain.modules.console.repo;

import inc.yukawa.chain.base.mono.dao.MonoWriteDao;
import inc.yukawa.chain.base.mono.repos.CompositeRepos;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.filter.UseCaseFilter;
import inc.yukawa.chain.modules.console.dao.UseCaseElasticReadDao;

import java.util.function.Predicate;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Repository
@Profile({"usecase-aspect", "all-aspects", "default"})
public class UseCaseRepository extends CompositeRepos<String, UseCase, UseCaseFilter> {
  private UseCaseStore store;

  public UseCaseRepository(UseCaseStore store, UseCaseElasticReadDao readDao,
      @Qualifier("console.UseCaseDao") MonoWriteDao<String, UseCase> writeDao) {
    super(store, readDao, writeDao);
    this.store = store;
  }

  public Flux<UseCase> find(Predicate<UseCase> predicate) {
    // Scans only the local store, not the read DAO, so results reflect the aggregates held in this
    // instance.
    return store.find(predicate);
  }

  public Mono<UseCase> loadFromElastic(String useCaseId) {
    return readDao.load(useCaseId);
  }
}
