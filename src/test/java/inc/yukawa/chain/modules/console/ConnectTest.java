package inc.yukawa.chain.modules.console;

import org.junit.jupiter.api.Test;

class ConnectTest extends ConsoleTestBase {

    private static final String CONNECTOR = "test-console-elastic-data";

    @Test
    void managedConnectorRunsAndIsAppliedAgain() {
        await(() -> get(String.class, "/admin/connect/status").contains("RUNNING") ? true : null);
        admin().get().uri("/admin/connect/status").exchange()
                .expectBody().jsonPath("$['" + CONNECTOR + "'].connector.state").isEqualTo("RUNNING");
        admin().put().uri("/admin/connect/apply").exchange().expectStatus().isOk()
                .expectBody().jsonPath("$['" + CONNECTOR + "'].config['topics.regex']").isEqualTo("test-console-.*-data");
    }

    @Test
    void connectClientListsRestartsAndDeletesConnectors() {
        admin().get().uri("/connect/connectors").exchange().expectStatus().isOk()
                .expectBody().jsonPath("$[?(@ == '" + CONNECTOR + "')]").exists();
        admin().get().uri("/connect/connectors/{name}/config", CONNECTOR).exchange()
                .expectBody().jsonPath("$['connection.url']").isEqualTo("http://127.0.0.1:9200");
        admin().get().uri("/connect/connectors/{name}/status", CONNECTOR).exchange()
                .expectBody().jsonPath("$.name").isEqualTo(CONNECTOR);
        admin().post().uri("/connect/connectors/{name}/restart", CONNECTOR).exchange().expectStatus().is2xxSuccessful();

        admin().delete().uri("/connect/connectors/{name}", CONNECTOR).exchange().expectStatus().is2xxSuccessful();
        admin().get().uri("/connect/connectors").exchange()
                .expectBody().jsonPath("$[?(@ == '" + CONNECTOR + "')]").doesNotExist();
        admin().put().uri("/admin/connect/apply").exchange().expectStatus().isOk();
        admin().get().uri("/connect/connectors").exchange()
                .expectBody().jsonPath("$[?(@ == '" + CONNECTOR + "')]").exists();
    }
}
