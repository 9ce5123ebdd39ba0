/*
 * Serves the console's use-case operations over a repository, payload and error stores, a
 * log-entry DAO and a Kafka template. Reads go straight to the repository or the stores, while
 * ending and deleting fan out one reactive call per requested id and merge the results. Purging a
 * use case first deletes the payload and error records keyed by each step id, and only then writes
 * a DELETE entry for it. Resending a step looks the entry up through a use-case query, attaches
 * its stored payload and publishes it to a per-application topic.
 */
package inc.yukawa.chain.modules.console.service;

import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.core.domain.result.ResultDetail;
import inc.yukawa.chain.base.mono.dao.MonoWriteDao;
import inc.yukawa.chain.base.mono.repos.CompositeRepos;
import inc.yukawa.chain.modules.console.client.CaseLogger;
import inc.yukawa.chain.modules.console.core.aspect.UseCaseAspect;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogEntryType;
import inc.yukawa.chain.modules.console.core.domain.LogError;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.filter.Id;
import inc.yukawa.chain.modules.console.core.filter.LogEntryFilter;
import inc.yukawa.chain.modules.console.core.filter.UseCaseFilter;
import inc.yukawa.chain.modules.console.repo.UseCaseRepository;

import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Service
@Validated
@Profile({"usecase-aspect", "all-aspects", "default"})
public class UseCaseService implements UseCaseAspect {
    private static final Logger log = LoggerFactory.getLogger(UseCaseService.class);
    private final boolean logSelf = false;
    private final CaseLogger caseLogger;
    private final UseCaseRepository repo;
    // Receives the DELETE entries written after a purge; the bean is chosen by its qualifier name.
    private final MonoWriteDao<String, LogEntry> logEntryDao;
    private final CompositeRepos<String, LogData, LogData> payloadRepos;
    private final CompositeRepos<String, LogError, LogError> errorRepo;
    // Used by resendStep to publish resent entries, keyed by use case id.
    private final KafkaTemplate<String, LogEntry> resendTemplate;

    public UseCaseService(CaseLogger caseLogger, UseCaseRepository repo, @Qualifier("console.LogEntryDao") MonoWriteDao<String, LogEntry> logEntryDao, CompositeRepos<String, LogData, LogData> payloadRepos, CompositeRepos<String, LogError, LogError> errorRepo, KafkaTemplate<String, LogEntry> resendTemplate) {
        this.caseLogger = caseLogger;
        this.repo = repo;
        this.logEntryDao = logEntryDao;
        this.payloadRepos = payloadRepos;
        this.errorRepo = errorRepo;
        this.resendTemplate = resendTemplate;
    }

    public Mono<UseCase> loadUseCase(@NotNull String useCaseId) {
        return repo.loadFromElastic(useCaseId);
    }

    public Mono<QueryResult<UseCase>> queryUseCases(@NotNull @Valid UseCaseFilter filter) {
        return repo.query(filter);
    }

    public Flux<LogEntry> endUseCase(@NotNull @Valid @Validated({Id.class}) UseCaseFilter filter) {
        // The same optional message goes on every MANUAL_END entry; without an entry filter it is
        // null.
        String message = filter.getEntryFilter() != null ? filter.getEntryFilter().getMessage() : null;
        // Flux.merge subscribes to all the log calls at once, so the returned entries may arrive
        // in any order rather than in the order of the ids.
        return Flux.merge(filter.getUseCaseIds().stream().map((usecaseId) -> {
            LogEntry logEntry = new LogEntry(usecaseId, LogEntryType.MANUAL_END);
            logEntry.setMessage(message);
            return logEntry;
        }).map(this.caseLogger::logAsync).collect(Collectors.toList()));
    }

    public Flux<Integer> deleteUseCases(@NotNull @Valid @Validated({Id.class}) UseCaseFilter filter) {
        // Each id's delete result is emitted as soon as it completes, again in no fixed order.
        return Flux.merge(filter.getUseCaseIds().stream().map(this.repo::deleteKey).collect(Collectors.toList()));
    }

    public Flux<UseCase> deleteLocalUseCases(@NotNull Predicate<UseCase> predicate) {
        // For each matching use case, two deletes per non-null step id (payload and error) run
        // concurrently. Only after all of them finish is the DELETE entry put under the use case
        // id and the use case emitted. The steps list must be non-null, because it is streamed
        // without a check.
        return this.repo.find(predicate).flatMap((useCase) -> Flux.merge(useCase.getSteps().stream().map(LogEntry::getId).filter(Objects::nonNull).flatMap((id) -> Stream.of(this.payloadRepos.deleteKey(id), this.errorRepo.deleteKey(id))).collect(Collectors.toList())).then(this.logEntryDao.put(useCase.getUseCaseId(), new LogEntry(LogEntryType.DELETE)).thenReturn(useCase)));
    }

    public Flux<LogData> findEntryPayload(@NotNull @Valid @Validated({Id.class}) LogEntryFilter filter) {
        // An id with no stored payload yields an empty Mono and so adds nothing to the result.
        return Flux.merge(filter.getIds().stream().map(this::loadEntryPayload).collect(Collectors.toList()));
    }

    public Flux<LogError> findEntryError(@NotNull @Valid @Validated({Id.class}) LogEntryFilter filter) {
        // As with payloads, a missing error record contributes nothing, and results come in
        // completion order.
        return Flux.merge(filter.getIds().stream().map(this::loadEntryError).collect(Collectors.toList()));
    }

    public Mono<LogData> loadEntryPayload(@NotNull String id) {
        return this.payloadRepos.load(id);
    }

    public Mono<LogError> loadEntryError(@NotNull String id) {
        return this.errorRepo.load(id);
    }

    public Mono<Integer> deleteEntryPayload(@NotNull String id) {
        return this.payloadRepos.deleteKey(id);
    }

    public Mono<Integer> deleteEntryError(@NotNull String id) {
        return this.errorRepo.deleteKey(id);
    }

    public Mono<LogEntry> loadEntry(@NotNull String id) {
        // Queries with steps loaded and an entry filter holding only this id, then scans the first
        // returned use case's steps for the exact id. No result, or no matching step, gives an
        // empty Mono.
        UseCaseFilter filter = new UseCaseFilter();
        filter.setEntryFilter(new LogEntryFilter());
        filter.setLoadSteps(true);
        filter.getEntryFilter().setIds(Collections.singletonList(id));
        return this.queryUseCases(filter).flatMap((result) -> {
            if (result.getItems() != null && !result.getItems().isEmpty()) {
                UseCase useCase = result.getItems().get(0);
                Optional<LogEntry> entry = useCase.getSteps().stream().filter((ent) -> id.equals(ent.getId())).findFirst();
                return entry.isPresent() ? Mono.just(entry.get()) : Mono.empty();
            } else {
                return Mono.empty();
            }
        });
    }

    // zipWith needs both the entry and its payload, so if either is missing nothing is sent and
    // the Mono completes empty.
    public Mono<EditResult> resendStep(String id) {
        return this.loadEntry(id).doOnNext((entry) -> {
            log.debug("resendStep: loaded entry {}", entry);
        }).zipWith(this.loadEntryPayload(id)).map((objects) -> {
            objects.getT1().setData(objects.getT2());
            return objects.getT1();
        }).doOnNext((entry) -> {
            // The topic name comes from the entry: an appName of "orders" gives
            // "orders-console-resend". The send is started here without waiting for its outcome,
            // so the EditResult does not reflect delivery.
            this.resendTemplate.send(entry.getAppName() + "-console-resend", entry.getUseCaseId(), entry);
        }).map((entry) -> {
            return new EditResult("resendStep", LogEntry.class, id);
        }).doOnError((ex) -> {
            new EditResult("resendStep", LogEntry.class, id, ResultDetail.error(ex));
        });
    }
}
