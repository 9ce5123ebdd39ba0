/*
 * Starts the service a second time under the "open" profile, on port 18021 with prefix "open-",
 * and checks that its calls need no token; DirtiesContext drops this context afterwards.
 */
package inc.yukawa.chain.modules.console;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.reactive.server.WebTestClient;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT,
        properties = {"app.prefix=open-", "server.port=18021"})
@ActiveProfiles({"open", "all-aspects"})
@DirtiesContext
class OpenProfileTest {

    @Autowired
    private WebTestClient client;

    @Test
    void callsNeedNoToken() {
        client.get().uri("/module").exchange().expectStatus().isOk();
        // Retries the cleanup call until it returns 2xx, for up to 30 seconds, and takes any
        // earlier failure as not ready yet.
        ConsoleTestBase.await(() -> client.put().uri("/admin/cleanup/default").exchange()
                .returnResult(String.class).getStatus().is2xxSuccessful() ? Boolean.TRUE : null);
    }
}
