/*
 * Serves the /usecase HTTP API for reading, querying, finishing and deleting use cases, for
 * loading, finding and deleting the payload and error records of their log entries, and for
 * resending a step. Every handler logs its input and delegates to UseCaseService. The class only
 * adapts results, either flattening a query page into a stream or turning emitted entries and
 * counts into EditResult summaries. @Validated makes the @NotNull and @Valid constraints on
 * parameters and filter bodies get checked before the handler body runs.
 */
package inc.yukawa.chain.modules.console.rest;

import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.core.domain.result.ResultDetail;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogError;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.filter.LogEntryFilter;
import inc.yukawa.chain.modules.console.core.filter.UseCaseFilter;
import inc.yukawa.chain.modules.console.service.UseCaseService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Active under the usecase-aspect, all-aspects or default profile.
 */
@Api(value = "UseCase", tags = "UseCase")
@RestController
@RequestMapping(path = "/usecase", produces = {MediaType.APPLICATION_JSON_VALUE, MediaType.TEXT_XML_VALUE})
@Validated
@Profile({"usecase-aspect", "all-aspects", "default"})
public class UseCaseRest {

    private static final Logger LOG = LoggerFactory.getLogger(UseCaseRest.class);

    private final UseCaseService service;

    public UseCaseRest(UseCaseService service) {
        this.service = service;
    }

    // GET on /usecase/ with a required useCaseId query parameter; the service's Mono is returned
    // as is, so an empty Mono gives no body.
    @GetMapping("/")
    @ApiOperation(value = "Load UseCase", response = UseCase.class)
    public Mono<UseCase> loadUseCase(@RequestParam(name = "useCaseId") @NotNull @ApiParam(required = true)
                                             String useCaseId) {
        LOG.info("loadUseCase: {}", useCaseId);
        return service.loadUseCase(useCaseId);
    }

    @PostMapping("/find")
    @ApiOperation(value = "Find UseCases", response = UseCase.class, responseContainer = "List")
    public Flux<UseCase> findUseCases(@RequestBody @NotNull @Valid UseCaseFilter filter) {
        LOG.info("findUseCases: {}", filter);
        // Reuses queryUseCases, so both log lines are written, and flattens the single QueryResult
        // into one UseCase per item; an empty item list yields an empty Flux.
        return queryUseCases(filter).flatMapIterable(QueryResult::getItems);
    }

    // Returns the whole QueryResult from the service; /find makes this same call and keeps only
    // its items.
    @PostMapping("/query")
    @ApiOperation("Query UseCases")
    public Mono<QueryResult<UseCase>> queryUseCases(@RequestBody @NotNull @Valid UseCaseFilter filter) {
        LOG.info("queryUseCases: {}", filter);
        return service.queryUseCases(filter);
    }

    @PutMapping("/finish")
    @ApiOperation(value = "Finish UseCase", response = EditResult.class)
    public Mono<EditResult> finishUseCase(@RequestBody @NotNull @Valid UseCaseFilter filter) {
        LOG.info("finishUseCase: {}", filter);
        // Waits for endUseCase to emit all ended entries, then builds one EditResult whose third
        // field is the entry count as text and which carries an ok detail for each entry's
        // use-case id. For example, three ended entries give "3" and three messages, while none
        // gives "0" and no messages.
        return service.endUseCase(filter).collectList()
                .map(entries -> {
                    EditResult endUseCase = new EditResult("endUseCase", UseCase.class, ""+entries.size());
                    entries.stream()
                            .map(LogEntry::getUseCaseId)
                            .map(ResultDetail::ok)
                            .forEach(endUseCase::addMessage);
                    return endUseCase;
                });
    }

    @DeleteMapping
    @ApiOperation(value = "Delete UseCases", response = EditResult.class)
    public Mono<EditResult> deleteUseCases(@RequestBody @NotNull @Valid UseCaseFilter filter) {
        LOG.info("deleteUseCases: {}", filter);
        // Collects every element deleteUseCases emits and stores the list's toString text in the
        // EditResult, such as "[a, b]" for two elements printing as a and b; an empty stream gives
        // "[]".
        return service.deleteUseCases(filter).collectList()
                .map(e -> new EditResult("deleteUseCases", UseCase.class, e.toString()));
    }

    @GetMapping("/data")
    @ApiOperation(value = "Load Entry Payload", response = LogData.class)
    public Mono<LogData> loadEntryPayload(@RequestParam(name = "id") @NotNull @ApiParam(required = true) String id) {
        LOG.info("loadEntryPayload: {}", id);
        return service.loadEntryPayload(id);
    }

    @PostMapping("/data")
    @ApiOperation(value = "Find Entry Payload", response = LogData.class)
    public Flux<LogData> findEntryPayload(@RequestBody @NotNull @Valid LogEntryFilter filter) {
        LOG.info("findEntryPayload: {}", filter);
        return service.findEntryPayload(filter);
    }

    @DeleteMapping("/data")
    @ApiOperation(value = "Delete Entry Payload", response = EditResult.class)
    public Mono<EditResult> deleteEntryPayload(@RequestParam(name = "id") @NotNull @ApiParam(required = true) String id) {
        LOG.info("deleteEntryPayload: {}", id);
        // The count emitted by deleteEntryPayload becomes text by string concatenation, so 2
        // becomes "2" in the EditResult; if the service emits nothing, no EditResult is produced.
        return service.deleteEntryPayload(id)
                .map(count -> new EditResult("deleteEntryPayload", LogEntry.class, ""+count));
    }

    @GetMapping("/error")
    @ApiOperation(value = "Load Entry Error", response = LogError.class)
    public Mono<LogError> loadEntryError(@RequestParam(name = "id") @NotNull @ApiParam(required = true) String id) {
        LOG.info("loadEntryError: {}", id);
        return service.loadEntryError(id);
    }

    @PostMapping("/error")
    @ApiOperation(value = "Find Entry Errors", response = LogError.class)
    public Flux<LogError> findEntryErrors(@RequestBody @NotNull @Valid LogEntryFilter filter) {
        LOG.info("findEntryErrors: {}", filter);
        return service.findEntryError(filter);
    }

    @DeleteMapping("/error")
    @ApiOperation(value = "Delete Entry Error", response = EditResult.class)
    public Mono<EditResult> deleteEntryError(@RequestParam(name = "id") @NotNull @ApiParam(required = true) String id) {
        LOG.info("deleteEntryError: {}", id);
        // Same count-to-text mapping as deleteEntryPayload, labelled deleteEntryError.
        return service.deleteEntryError(id)
                .map(count -> new EditResult("deleteEntryError", LogEntry.class, ""+count));
    }

    // Resend is a POST keyed by the id query parameter, and the EditResult comes straight from the
    // service rather than being built here.
    @PostMapping("/resend")
    @ApiOperation(value = "Resend Entry", response = EditResult.class)
    public Mono<EditResult> resendStep(@RequestParam(name = "id") @NotNull @ApiParam(required = true) String id) {
        LOG.info("resendStep: {}", id);
        return service.resendStep(id);
    }

}
