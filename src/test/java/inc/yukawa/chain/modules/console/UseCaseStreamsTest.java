/*
 * Tests how step events become stored use cases: the status follows from the entry types, data and
 * error fields are cut to 20 characters in the use case while the full payloads are kept apart to
 * be read and deleted, and use cases go away on delete and on cleanup. Events go out through
 * UseCaseSender, and results are polled from the store or the REST API.
 */
package inc.yukawa.chain.modules.console;

import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogEntryType;
import inc.yukawa.chain.modules.console.core.domain.LogError;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.domain.UseCaseStatus;
import inc.yukawa.chain.modules.console.core.filter.LogEntryFilter;
import inc.yukawa.chain.modules.console.core.filter.UseCaseFilter;

import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class UseCaseStreamsTest extends ConsoleTestBase {

    /**
     * 36 characters, past the 20-character limit set in ConsoleTestBase, so the cut and the full
     * values differ.
     */
    private static final String LONG = "0123456789abcdefghijklmnopqrstuvwxyz";

    @Test
    void eventsBecomeUseCaseAndStepsKeepFullPayloadAndError() {
        String id = newId();
        LogEntry step = send(id, LogEntryType.STEP, "Validate", LONG);
        // A first STEP creates the use case as STARTED.
        assertThat(awaitStored(id, uc -> true).getStatus()).isEqualTo(UseCaseStatus.STARTED);

        // An entry with only an id and an error, no name or data, is still taken in and turns the
        // use case to ERROR.
        LogEntry failure = new LogEntry(id, LogEntryType.ERROR);
        failure.setId(newId());
        failure.setError(new LogError("java.lang.IllegalStateException", "broken", LONG));
        sender.send(failure).block();
        UseCase useCase = awaitStored(id, uc -> uc.getStatus() == UseCaseStatus.ERROR);
        // Steps keep the order in which they were sent.
        assertThat(useCase.getSteps()).extracting(LogEntry::getId).containsExactly(step.getId(), failure.getId());
        // Both the data text and the error stack are cut to their first 20 characters in the
        // stored use case.
        assertThat(useCase.getSteps().get(0).getData().getText()).isEqualTo(LONG.substring(0, 20));
        assertThat(useCase.getSteps().get(1).getError().getStack()).isEqualTo(LONG.substring(0, 20));

        // an END does not take a use case out of ERROR
        send(id, LogEntryType.END, "End", null);
        assertThat(awaitStored(id, uc -> uc.getSteps().size() == 3).getStatus()).isEqualTo(UseCaseStatus.ERROR);

        // a type is taken in any case
        LogEntry end = new LogEntry(newId(), LogEntryType.END);
        end.setType("end");
        sender.send(end).block();
        assertThat(awaitStored(end.getUseCaseId(), uc -> true).getStatus()).isEqualTo(UseCaseStatus.ENDED);

        // The full payloads are stored apart, keyed by entry id, and are polled for since they
        // appear after some delay.
        await(() -> get(LogData.class, "/usecase/data?id={id}", step.getId()));
        LogEntryFilter ids = new LogEntryFilter();
        ids.setIds(List.of(step.getId(), failure.getId()));
        // Asked for both ids, the data endpoint returns only the step's data, in full length,
        // because the failure has none.
        admin().post().uri("/usecase/data").bodyValue(ids).exchange()
                .expectBodyList(LogData.class).value(data -> assertThat(data).extracting(LogData::getText).containsExactly(LONG));
        LogError error = await(() -> get(LogError.class, "/usecase/error?id={id}", failure.getId()));
        assertThat(error.getStack()).isEqualTo(LONG);
        // Likewise only the failure has an error, so there is one result.
        admin().post().uri("/usecase/error").bodyValue(ids).exchange()
                .expectBodyList(LogError.class).hasSize(1);

        // Deletes by entry id, then polls until both lookups return nothing.
        admin().delete().uri("/usecase/data?id={id}", step.getId()).exchange().expectStatus().isOk();
        admin().delete().uri("/usecase/error?id={id}", failure.getId()).exchange().expectStatus().isOk();
        awaitAbsent(() -> get(LogData.class, "/usecase/data?id={id}", step.getId()));
        awaitAbsent(() -> get(LogError.class, "/usecase/error?id={id}", failure.getId()));
    }

    @Test
    void deleteRemovesUseCasesFromTheIndex() {
        String id = newId();
        send(id, LogEntryType.STEP, "Validate", null);
        await(() -> get(UseCase.class, "/usecase/?useCaseId={id}", id));

        UseCaseFilter filter = new UseCaseFilter();
        filter.setUseCaseIds(List.of(id));
        admin().method(org.springframework.http.HttpMethod.DELETE).uri("/usecase").bodyValue(filter).exchange()
                .expectStatus().isOk();
        // Polls until the lookup by id returns nothing.
        awaitAbsent(() -> get(UseCase.class, "/usecase/?useCaseId={id}", id));
    }

    @Test
    void cleanupDeletesOldUseCasesAndKeepsErrorsUntilTheirCutOff() {
        String old = newId();
        String oldError = newId();
        // The old entries fall before the default cut-off but after the error cut-off below, so
        // the plain one is removed and the error one kept, while the recent one lies past both.
        LogEntry oldStep = sendAt(old, LogEntryType.STEP, "2020-06-01T00:00:00Z");
        sendAt(oldError, LogEntryType.ERROR, "2020-06-01T00:00:00Z");
        String recent = send(newId(), LogEntryType.STEP, "Validate", null).getUseCaseId();
        awaitStored(old, uc -> true);
        awaitStored(oldError, uc -> true);
        awaitStored(recent, uc -> true);
        await(() -> get(LogData.class, "/usecase/data?id={id}", oldStep.getId()));

        EditResult result = admin().put()
                .uri("/admin/cleanup/custom?defaultCutOff=2021-01-01T00:00:00Z&errorCutOff=2020-01-01T00:00:00Z")
                .exchange().expectStatus().isOk().expectBody(EditResult.class).returnResult().getResponseBody();
        // The key parses as a positive number, as at least the old use case is removed.
        assertThat(Integer.parseInt(result.getKey())).isPositive();

        awaitAbsent(() -> store.load(old).block());
        // Cleanup also removes the stored full data of the removed use case's step.
        awaitAbsent(() -> get(LogData.class, "/usecase/data?id={id}", oldStep.getId()));
        assertThat(store.load(oldError).block()).isNotNull();
        assertThat(store.load(recent).block()).isNotNull();
    }

    /**
     * Sends an entry with a given time and a short data text, so that cleanup judges it by that
     * time.
     */
    private LogEntry sendAt(String useCaseId, LogEntryType type, String time) {
        LogEntry entry = new LogEntry(useCaseId, type);
        entry.setId(newId());
        entry.setTime(Instant.parse(time));
        entry.setData(new LogData("old"));
        sender.send(entry).block();
        return entry;
    }
}
