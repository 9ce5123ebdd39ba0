/*
 * Tests the console's own logging: finishing use cases by hand through the REST API, the sample
 * use cases expected at start under the "sample" profile, and the cleanup job recording a use case
 * of its own. Each test sends events or triggers work, then polls the store or the repository
 * until the result, which comes through the streams, is there.
 */
package inc.yukawa.chain.modules.console;

import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.base.core.domain.result.ResultDetail;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogEntryType;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.domain.UseCaseStatus;
import inc.yukawa.chain.modules.console.core.filter.LogEntryFilter;
import inc.yukawa.chain.modules.console.core.filter.UseCaseFilter;
import inc.yukawa.chain.modules.console.job.UseCaseCleanupJob;
import inc.yukawa.chain.modules.console.repo.UseCaseRepository;

import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;

class ConsoleClientTest extends ConsoleTestBase {

    @Autowired
    private UseCaseCleanupJob cleanupJob;

    @Autowired
    private UseCaseRepository repository;

    @Test
    void finishEndsTheUseCasesWithAManualEnd() {
        String id = newId();
        // One step is enough to create the use case; finishing waits until it is stored.
        send(id, LogEntryType.STEP, "Validate", null);
        awaitStored(id, uc -> true);

        UseCaseFilter filter = new UseCaseFilter();
        filter.setUseCaseIds(List.of(id));
        filter.setEntryFilter(new LogEntryFilter());
        // The entry filter's message becomes the message of the end entry that finish writes.
        filter.getEntryFilter().setMessage("closed by hand");
        EditResult result = admin().put().uri("/usecase/finish").bodyValue(filter).exchange()
                .expectStatus().isOk().expectBody(EditResult.class).returnResult().getResponseBody();
        // The result has one detail per finished use case, whose message is that use case's id.
        assertThat(result.getMessages()).extracting(ResultDetail::getMessage).containsExactly(id);

        UseCase useCase = awaitStored(id, uc -> uc.getStatus() == UseCaseStatus.ENDED);
        // Index 1 is the end entry after the single Validate step; it is written under the
        // console's app name, not the "tapp" of the sent step.
        LogEntry end = useCase.getSteps().get(1);
        assertThat(end.getType()).isEqualTo(LogEntryType.MANUAL_END.name());
        assertThat(end.getMessage()).isEqualTo("closed by hand");
        assertThat(end.getAppName()).isEqualTo("console");
    }

    @Test
    void sampleUseCasesAreSentAtStart() {
        assertThat(awaitStored("Create Order-12345", uc -> true).getStatus()).isEqualTo(UseCaseStatus.STARTED);
        // The samples are expected to cover all three statuses: one left open, one ended, and one
        // with an error step.
        assertThat(awaitStored("Add User-12345", uc -> true).getStatus()).isEqualTo(UseCaseStatus.ENDED);
        UseCase failed = awaitStored("Add User with error-12345", uc -> true);
        assertThat(failed.getStatus()).isEqualTo(UseCaseStatus.ERROR);
        assertThat(failed.getSteps()).filteredOn(step -> step.getError() != null)
                .extracting(step -> step.getError().getMessage()).contains("No such email");
    }

    @Test
    void cleanupJobLogsItsOwnUseCase() {
        Instant before = Instant.now();
        // Calls the job directly; the time taken before it tells its new Cleanup use case from
        // those of earlier runs.
        cleanupJob.cleanupUseCases();

        // blockFirst yields null when nothing matches, so await keeps polling until a Cleanup use
        // case started after that time has ended.
        UseCase cleanup = await(() -> repository.find(uc -> "Cleanup".equals(uc.getName())
                        && uc.getStart().isAfter(before) && uc.getStatus() == UseCaseStatus.ENDED)
                .blockFirst());
        assertThat(cleanup.getAppName()).isEqualTo("console");
        // The job logs exactly one step before its END entry.
        assertThat(cleanup.getSteps()).extracting(LogEntry::getName).containsExactly("Cleaned usecases", "END");
    }
}
