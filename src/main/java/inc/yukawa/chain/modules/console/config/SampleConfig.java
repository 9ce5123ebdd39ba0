/*
 * Under the sample profile, builds three demonstration use cases and sends their steps through the
 * use case sender once the application has started. All three start from a common prototype with
 * four steps. One is then left open, one gets an end step, and one is marked as failed with an
 * error step. Only the flattened step entries are sent, not the UseCase objects themselves.
 */
package inc.yukawa.chain.modules.console.config;

import inc.yukawa.chain.modules.console.client.UseCaseSender;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogEntryType;
import inc.yukawa.chain.modules.console.core.domain.LogError;
import inc.yukawa.chain.modules.console.core.domain.LogLevel;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.domain.UseCaseStatus;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile("sample")
public class SampleConfig {

    private UseCaseSender useCaseSender;

    public SampleConfig(UseCaseSender useCaseSender) {
        this.useCaseSender = useCaseSender;
    }

    @Bean("sampleCreator")
    public ApplicationRunner sampleCreator(@Qualifier("sampleLogEntries") List<LogEntry> sampleLogEntries) {
        // The runner fires after the context has started and sends the entries in list order: all
        // steps of one case, then the next case.
        return args -> sampleLogEntries.forEach(useCaseSender::send);
    }

    @Bean("sampleLogEntries")
    public List<LogEntry> sampleLogEntries() {
        // Flattens the steps of the three cases into one list of 4 + 5 + 5 = 14 entries, because
        // two of the cases add a fifth step to the four shared ones.
        return sampleUseCases().stream()
                .map(UseCase::getSteps)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Static, so the sample cases can also be built without a Spring context.
     */
    public static List<UseCase> sampleUseCases() {
        ArrayList<UseCase> cases = new ArrayList<>();
        cases.add(createOrder());
        cases.add(addUser());
        cases.add(addUserError());
        return cases;
    }

    private static UseCase createOrder() {
        UseCase uc = useCaseProto("Create Order");
        // Clearing the end time and setting the status to STARTED models a case still in progress.
        // No end entry is added.
        uc.setEnd(null);
        uc.setStatus(UseCaseStatus.STARTED);
        return uc;
    }

    private static UseCase addUser() {
        UseCase uc = useCaseProto("Add User");
        // Unlike the four prototype steps with transaction #123, the end entry has a null
        // transaction. Its END type marks the finish.
        LogEntry endCall = logEntryProto(uc.getName(), "End", null);
        endCall.setType(LogEntryType.END.name());
        uc.getSteps().add(endCall);
        return uc;
    }

    private static UseCase addUserError() {
        UseCase uc = useCaseProto("Add User with error");
        uc.setStatus(UseCaseStatus.ERROR);
        // The error step records an IllegalArgumentException along with the current thread's stack
        // trace as text. Its ERROR type matches the case's ERROR status.
        LogEntry mandrillCall = logEntryProto(uc.getName(), "Mandrill call", "sam.boss@example.com");
        mandrillCall.setError(new LogError(IllegalArgumentException.class.getName(), "No such email",
                Arrays.deepToString(Thread.currentThread().getStackTrace())));
        mandrillCall.setType(LogEntryType.ERROR.name());
        uc.getSteps().add(mandrillCall);
        return uc;
    }

    private static UseCase useCaseProto(String name) {
        UseCase uc = new UseCase();
        uc.setName(name);
        // Appends the current epoch milliseconds, so repeated runs get distinct ids, such as Add
        // User- followed by that number.
        uc.setUseCaseId(name + "-" + System.currentTimeMillis());
        // Start is set 60000 ms before the end time, so every sample case appears to have lasted
        // about one minute.
        uc.setStart(Instant.now().minusMillis(60_000));
        uc.setEnd(Instant.now());
        uc.setStatus(UseCaseStatus.ENDED);
        List<LogEntry> steps = new ArrayList<>();
        uc.setSteps(steps);
        steps.add(logEntryProto(name, "Validate", "#123"));
        steps.add(logEntryProto(name, "Persist", "#123"));
        steps.add(logEntryProto(name, "Enrich", "#123"));
        steps.add(logEntryProto(name, "Send email", "#123"));
        return uc;
    }

    private static LogEntry logEntryProto(String usecase, String name, String transaction) {
        LogEntry l = new LogEntry();
        l.setTransaction(transaction);
        l.setName(name);
        l.setType(LogEntryType.STEP.name());
        l.setUseCase(usecase);
        l.setTime(Instant.now());
        l.setAppId("console-1234");
        l.setAppName("console");
        l.setData(new LogData("Test data"));
        l.setEndpoint("/usecase/dummy");
        // A random UUID gives every entry its own id, even among steps with the same name.
        l.setId(UUID.randomUUID().toString());
        l.setMessage("Some message");
        l.setLevel(LogLevel.INFO.name());
        l.setResend(false);
        l.setThread(Thread.currentThread().getName());
        l.setUsername("test");
        // The step's use case id is the name plus -12345, for example Add User-12345. This is
        // independent of the timestamped id stored on the UseCase.
        l.setUseCaseId(usecase + "-12345");
        l.setRequestUri(l.getEndpoint());
        return l;
    }

}
