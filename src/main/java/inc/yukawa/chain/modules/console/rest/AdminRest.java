/*
 * Serves admin HTTP endpoints under /admin that rebuild and inspect the use-case search index and
 * start cleanup of stored use cases. Index work goes to the ElasticIndexAdmin bean qualified as
 * console.useCaseIndexAdmin, and its callback-based buildIndex is adapted into a Mono. Cleanup
 * requests go straight to CleanupService. Each handler logs its call and returns the service's
 * reactive result, either unchanged or wrapped in an EditResult.
 */
package inc.yukawa.chain.modules.console.rest;

import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.base.elastic.dao.ElasticIndexAdmin;
import inc.yukawa.chain.modules.console.service.CleanupService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

/**
 * Registered only when the admin-aspect, all-aspects or default profile is active, and responses
 * can be JSON or XML.
 */
@Api(value = "Admin", tags = "Admin")
@RestController
@RequestMapping(path = "/admin", produces = {MediaType.APPLICATION_JSON_VALUE, MediaType.TEXT_XML_VALUE})
@Profile({"admin-aspect", "all-aspects", "default"})
public class AdminRest {
    private static final Logger LOG = LoggerFactory.getLogger(AdminRest.class);

    // Index name read from the chain.console.usecase.data.topic property; it is the target of
    // buildIndex and also the third field of the EditResult returned on success.
    @Value("${chain.console.usecase.data.topic}")
    private String useCaseIndex;

    private final ElasticIndexAdmin useCaseAdmin;
    private final CleanupService cleanupService;

    public AdminRest(@Qualifier("console.useCaseIndexAdmin") ElasticIndexAdmin useCaseAdmin,
                     CleanupService cleanupService) {
        this.useCaseAdmin = useCaseAdmin;
        this.cleanupService = cleanupService;
    }

    // The deleteIndex query parameter defaults to true, so a bare POST passes delete=true to
    // buildIndex.
    @PostMapping("/index/usecase")
    @ApiOperation(value = "buildUseCaseIndex", notes = "rebuild search index from topics",
            response = EditResult.class)
    public Mono<EditResult> buildUseCaseIndex(@RequestParam(value = "deleteIndex",
                                                            defaultValue = "true") boolean delete) {
        LOG.info("buildIndex with delete={}", delete);
        // Bridges the callback API: the success callback completes this future with an EditResult
        // naming the admin class and index, the error callback completes it exceptionally, and
        // Mono.fromFuture emits whichever happens, so a failure becomes an error signal.
        CompletableFuture<EditResult> res = new CompletableFuture<>();
        useCaseAdmin.buildIndex(useCaseIndex,
                delete,
                s -> res.complete(
                        new EditResult("buildUseCaseIndex", useCaseAdmin.getClass(), useCaseIndex)),
                res::completeExceptionally);
        return Mono.fromFuture(res);
    }

    @GetMapping("/index/usecase")
    @ApiOperation("loadUseCaseMapping")
    public Mono<Map<String, ?>> loadUseCaseMapping() {
        return useCaseAdmin.loadMapping();
    }

    @PutMapping("/cleanup/default")
    @ApiOperation(value = "defaultCleanup", notes = "triggers default cleanup job",
            response = EditResult.class)
    public Mono<EditResult> defaultCleanup() {
        LOG.info("defaultCleanup");
        return cleanupService.cleanupUseCases();
    }

    // Both cut-offs are required Instant query parameters in ISO-8601 form, such as
    // 2020-01-01T00:00:00.000Z, passed in this order to the two-argument cleanupUseCases;
    // /cleanup/default uses the no-argument variant.
    @PutMapping("/cleanup/custom")
    @ApiOperation(value = "customCleanup", notes = "triggers cleanup job with given cutOffs",
            response = EditResult.class)
    public Mono<EditResult> customCleanup(@RequestParam(name = "defaultCutOff") @NotNull @ApiParam(required = true,
                    example = "2020-01-01T00:00:00.000Z") Instant defaultCutOff,
                                          @RequestParam(name = "errorCutOff") @NotNull @ApiParam(required = true,
                                                  example = "2020-01-01T00:00:00.000Z")
                                                  Instant errorCutOff) {
        LOG.info("customCleanup defaultCutOff={} errorCutOff={}", defaultCutOff, errorCutOff);
        return cleanupService.cleanupUseCases(defaultCutOff, errorCutOff);
    }

}
