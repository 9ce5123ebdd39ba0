/*
 * Checks against the running service that the Connect admin endpoints report the managed connector
 * as running and apply its configuration again, and that the pass-through client endpoints list,
 * read, restart and delete it.
 */
package inc.yukawa.chain.modules.console;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

class ConnectTest extends ConsoleTestBase {

    private static final String CONNECTOR = "test-console-elastic-data";

    @Value("${chain.admin.connect.elastic.url}")
    private String elasticUrl;

    @Test
    void managedConnectorRunsAndIsAppliedAgain() {
        // Polls until the status body mentions RUNNING at all, since the connector may still be
        // starting; the exact check of this connector's state follows.
        await(() -> get(String.class, "/admin/connect/status").contains("RUNNING") ? true : null);
        admin().get().uri("/admin/connect/status").exchange()
                .expectBody().jsonPath("$['" + CONNECTOR + "'].connector.state").isEqualTo("RUNNING");
        // Apply answers with the applied configs keyed by connector name, and the topic regex
        // carries the "test-" prefix that ConsoleTestBase sets.
        admin().put().uri("/admin/connect/apply").exchange().expectStatus().isOk()
                .expectBody().jsonPath("$['" + CONNECTOR + "'].config['topics.regex']").isEqualTo("test-console-.*-data");
    }

    @Test
    void connectClientListsRestartsAndDeletesConnectors() {
        admin().get().uri("/connect/connectors").exchange().expectStatus().isOk()
                .expectBody().jsonPath("$[?(@ == '" + CONNECTOR + "')]").exists();
        admin().get().uri("/connect/connectors/{name}/config", CONNECTOR).exchange()
                .expectBody().jsonPath("$['connection.url']").isEqualTo(elasticUrl);
        admin().get().uri("/connect/connectors/{name}/status", CONNECTOR).exchange()
                .expectBody().jsonPath("$.name").isEqualTo(CONNECTOR);
        admin().post().uri("/connect/connectors/{name}/restart", CONNECTOR).exchange().expectStatus().is2xxSuccessful();

        // Deleting and then applying again shows that apply recreates a connector that is missing,
        // not only that it updates one that exists.
        admin().delete().uri("/connect/connectors/{name}", CONNECTOR).exchange().expectStatus().is2xxSuccessful();
        admin().get().uri("/connect/connectors").exchange()
                .expectBody().jsonPath("$[?(@ == '" + CONNECTOR + "')]").doesNotExist();
        admin().put().uri("/admin/connect/apply").exchange().expectStatus().isOk();
        admin().get().uri("/connect/connectors").exchange()
                .expectBody().jsonPath("$[?(@ == '" + CONNECTOR + "')]").exists();
    }
}
