/*
 * Shared base of the console integration tests: it starts the service on port 18020 with topic
 * prefix "test-" and a 20-character limit on stored data fields, and offers helpers that the tests
 * combine. Tokens are signed with the service's own key so that they pass its checks, events go
 * out through the real UseCaseSender, and results, which arrive through the streams after some
 * delay, are polled with await until present.
 */
package inc.yukawa.chain.modules.console;

import inc.yukawa.chain.modules.console.client.UseCaseSender;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogEntryType;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.repo.UseCaseStore;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * The service as it runs, on the local servers, with its own topics (prefix "test-").
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT,
        properties = {"app.prefix=test-", "server.port=18020", "chain.console.usecase.data.field.maxLen=20"})
@ActiveProfiles({"all-aspects", "sample", "connect-client"})
public abstract class ConsoleTestBase {

    @Autowired
    protected WebTestClient client;

    @Autowired
    protected UseCaseSender sender;

    @Autowired
    protected UseCaseStore store;

    @Value("${security.jwt.signingKey}")
    private String signingKey;

    // Builds an HMAC-signed JWT with the user as subject and the roles as the "roles" claim;
    // Keys.hmacShaKeyFor rejects keys shorter than 256 bits, so the configured key must be at
    // least 32 bytes in UTF-8.
    protected String token(String user, String... roles) {
        return Jwts.builder().setSubject(user).claim("roles", roles)
                .signWith(Keys.hmacShaKeyFor(signingKey.getBytes(StandardCharsets.UTF_8))).compact();
    }

    // A client that sends an admin token with ROLE_CONSOLE_ADMIN on every request; mutate builds a
    // new client and leaves the shared one without the header.
    protected WebTestClient admin() {
        return client.mutate().defaultHeader(HttpHeaders.AUTHORIZATION, "Bearer " + token("admin", "ROLE_CONSOLE_ADMIN"))
                .build();
    }

    protected static String newId() {
        return UUID.randomUUID().toString();
    }

    // Sends a step from the app "tapp" whose use case is named "Test " plus the id, and blocks
    // until Kafka has it, so that polling only starts after the send; null data leaves the entry
    // without data.
    protected LogEntry send(String useCaseId, LogEntryType type, String name, String data) {
        LogEntry entry = new LogEntry(useCaseId, type);
        entry.setId(newId());
        entry.setName(name);
        entry.setUseCase("Test " + useCaseId);
        entry.setAppName("tapp");
        entry.setTime(Instant.now());
        entry.setData(data != null ? new LogData(data) : null);
        sender.send(entry).block();
        return entry;
    }

    protected UseCase awaitStored(String useCaseId, Predicate<UseCase> condition) {
        // An empty Mono, or a use case that fails the condition, blocks to null, which await takes
        // as not there yet.
        return await(() -> store.load(useCaseId).filter(condition).block());
    }

    protected <T> T get(Class<T> type, String uri, Object... vars) {
        return admin().get().uri(uri, vars).exchange().expectStatus().isOk().expectBody(type).returnResult().getResponseBody();
    }

    // Succeeds once the probe returns null, such as a lookup of a deleted item.
    protected static void awaitAbsent(Supplier<?> probe) {
        await(() -> probe.get() == null ? Boolean.TRUE : null);
    }

    // Calls the probe up to 60 times, 500 ms apart, and returns its first non-null value; 60 × 500
    // ms gives the 30 seconds of the message, and any exception thrown by the probe ends the wait
    // at once.
    protected static <T> T await(Supplier<T> probe) {
        for (int i = 0; i < 60; i++) {
            T value = probe.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("not there in 30 seconds");
    }
}
