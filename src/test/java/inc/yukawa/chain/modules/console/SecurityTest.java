/*
 * Checks the access rules of the running service: a missing or broken token is refused, a valid
 * token without an admin role is forbidden, the API docs and Swagger UI are open to all, and the
 * module info names each aspect with its requests.
 */
package inc.yukawa.chain.modules.console;

import org.junit.jupiter.api.Test;

class SecurityTest extends ConsoleTestBase {

    @Test
    void callsNeedATokenWithAnAdminRole() {
        client.get().uri("/module").exchange().expectStatus().isUnauthorized();
        // Appending one character breaks the signature, so even a token with an admin role is
        // unauthorized.
        client.get().uri("/module").header("Authorization", "Bearer " + token("admin", "ROLE_ADMIN") + "x")
                .exchange().expectStatus().isUnauthorized();
        // A valid token of a role that is not an admin role is authenticated but refused, which
        // gives 403 and not 401.
        client.get().uri("/module").header("Authorization", "Bearer " + token("user", "ROLE_USER"))
                .exchange().expectStatus().isForbidden();
        // ROLE_ADMIN is accepted here, as well as the ROLE_CONSOLE_ADMIN that admin() sends.
        client.get().uri("/module").header("Authorization", "Bearer " + token("admin", "ROLE_ADMIN"))
                .exchange().expectStatus().isOk();
    }

    @Test
    void apiDocsAreOpenAndShowTheReactiveContent() {
        // The docs show the types that the reactive methods emit: a QueryResult of UseCase for
        // query and an array for data.
        client.get().uri("/v2/api-docs").exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.paths['/usecase/query'].post.responses['200'].schema.$ref")
                .isEqualTo("#/definitions/QueryResult«UseCase»")
                .jsonPath("$.paths['/usecase/data'].post.responses['200'].schema.type").isEqualTo("array")
                .jsonPath("$.securityDefinitions.OAuthLogin.tokenUrl").isEqualTo("http://localhost:8010/auth/login");
        client.get().uri("/swagger-ui/index.html").exchange().expectStatus().isOk();
    }

    @Test
    void moduleInfoNamesTheAspectsAndTheirRequests() {
        // The URLs match the address the test server runs on, port 18020, with the aspect's path
        // appended for its own URL.
        admin().get().uri("/module").exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.name").isEqualTo("Console Module")
                .jsonPath("$.reg").isEqualTo("console")
                .jsonPath("$.version").isEqualTo("2.0.6")
                .jsonPath("$.apiUrl").isEqualTo("http://localhost:18020")
                .jsonPath("$.aspects[?(@.info.name == 'UseCase')].url").isEqualTo("http://localhost:18020/usecase")
                .jsonPath("$.aspects[?(@.info.name == 'UseCase')].requests[*]").value(requests ->
                        org.assertj.core.api.Assertions.assertThat(requests.toString()).contains("queryUseCases", "resendStep"))
                .jsonPath("$.aspects[?(@.info.name == 'Module')].requests[0]").isEqualTo("loadModuleInfo");
    }
}
