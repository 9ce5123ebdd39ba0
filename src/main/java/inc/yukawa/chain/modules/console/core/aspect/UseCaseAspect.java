/*
 * Declares the console's requests for use cases and their entries: loading, querying, ending and
 * deleting use cases, and finding, loading and deleting entry payloads and errors, plus resending
 * a step. Filter arguments carry @Valid, so their own constraints are checked when validation
 * runs. Constraints tied to the Id group, such as a filter's @NotEmpty id list, are checked only
 * when validation uses that group.
 */
package inc.yukawa.chain.modules.console.core.aspect;

import inc.yukawa.chain.base.core.anno.ChainRequest;
import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogError;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.filter.LogEntryFilter;
import inc.yukawa.chain.modules.console.core.filter.UseCaseFilter;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * The requests of the console's use case aspect.
 */
public interface UseCaseAspect {

    @ChainRequest
    Mono<UseCase> loadUseCase(@NotNull String useCaseId);

    @ChainRequest
    Mono<QueryResult<UseCase>> queryUseCases(@NotNull @Valid UseCaseFilter filter);

    @ChainRequest
    Flux<LogEntry> endUseCase(@NotNull @Valid UseCaseFilter filter);

    @ChainRequest
    Flux<Integer> deleteUseCases(@NotNull @Valid UseCaseFilter filter);

    @ChainRequest
    Flux<LogData> findEntryPayload(@NotNull @Valid LogEntryFilter filter);

    @ChainRequest
    Flux<LogError> findEntryError(@NotNull @Valid LogEntryFilter filter);

    @ChainRequest
    Mono<LogData> loadEntryPayload(@NotNull String id);

    @ChainRequest
    Mono<LogError> loadEntryError(@NotNull String id);

    @ChainRequest
    Mono<Integer> deleteEntryPayload(@NotNull String id);

    @ChainRequest
    Mono<Integer> deleteEntryError(@NotNull String id);

    @ChainRequest
    Mono<EditResult> resendStep(String id);
}
