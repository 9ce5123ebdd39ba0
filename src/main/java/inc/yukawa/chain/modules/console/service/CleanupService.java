/*
 * Removes stored use cases past a retention age and reports how many were removed. The no-argument
 * entry point turns the two configured retention periods into cut-off instants. The two-argument
 * form then passes a start-time predicate to UseCaseService.deleteLocalUseCases, counts what that
 * stream emits, logs the count through the case logger and wraps it in an EditResult.
 */
package inc.yukawa.chain.modules.console.service;

import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.modules.console.client.CaseLogger;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.domain.UseCaseStatus;
import inc.yukawa.chain.modules.console.job.UseCaseCleanupJob;

import java.time.Instant;
import java.time.Period;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

import reactor.core.publisher.Mono;

@Service
@Validated
@Profile({"usecase-aspect", "all-aspects", "default"})
public class CleanupService {

	private static final Logger LOG = LoggerFactory.getLogger(UseCaseCleanupJob.class);

	// This period is subtracted from an Instant, so it has to be day-based, such as P60D; a period
	// with months or years makes Instant.minus throw.
	@Value("${chain.console.cleanup.retention:P60D}")
	private Period retentionPeriod;

	@Value("${chain.console.cleanup.errorsRetention:P90D}")
	private Period retentionErrorsPeriod;


	private CaseLogger caseLogger;
	private UseCaseService useCaseService;


	public CleanupService(CaseLogger caseLogger, UseCaseService useCaseService) {
		this.caseLogger = caseLogger;
		this.useCaseService = useCaseService;
	}


	public Mono<EditResult> cleanupUseCases() {
		// With the defaults, a run gives a default cut-off 60 days back and an error cut-off 90
		// days back.
		Instant defaultCutOff = Instant.now().minus(retentionPeriod);
		Instant errorCutOff = Instant.now().minus(retentionErrorsPeriod);

		return cleanupUseCases(defaultCutOff, errorCutOff);
	}

	public Mono<EditResult> cleanupUseCases(Instant defaultCutOff, Instant errorCutOff) {
		LOG.info("cleanupUseCases defaultCutOff={} errorCutOff={}", defaultCutOff, errorCutOff);

		// The count is of the use cases the delete stream emits, so it is zero when nothing
		// matches.
		return useCaseService.deleteLocalUseCases(olderThan(defaultCutOff, errorCutOff))
				.count()
				.doOnNext(count -> {
					LOG.info("cleanupUseCases removed: {}", count);
					caseLogger.step("Cleaned usecases", count);
				})
				.map(count -> new EditResult("cleanupUseCases", UseCase.class, "" + count));
	}

	// Use cases in ERROR status are only matched once they pass the error cut-off.
	private Predicate<UseCase> olderThan(Instant defaultCutOff, Instant errorCutOff) {
		// With cut-offs 60 and 90 days back, an ERROR case started 70 days ago is kept, while a
		// non-ERROR case of the same age is matched. Anything started before the error cut-off is
		// matched whatever its status, and a null use case or null start is never matched.
		return useCase -> useCase != null
				&& useCase.getStart() != null
				&& (useCase.getStart()
				.isBefore(errorCutOff)
				|| useCase.getStart()
				.isBefore(defaultCutOff) && UseCaseStatus.ERROR != useCase.getStatus());
	}

}
