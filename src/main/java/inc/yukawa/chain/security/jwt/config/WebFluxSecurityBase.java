/*
 * Lets subclasses set up a WebFlux security chain in one of two ways: configureBase() for
 * bearer-token authentication, or configureOpen() for no checks. hasAnyAuthority() supports
 * authority rules. Under configureBase(), each request's Authorization header goes through
 * TokenExtractor and the token through JwsTokenReader, with nothing stored between requests. Both
 * methods return the ServerHttpSecurity, so the subclass can add its own rules and build it.
 */
package inc.yukawa.chain.security.jwt.config;

import inc.yukawa.chain.security.jwt.token.JwsTokenReader;
import inc.yukawa.chain.security.service.TokenExtractor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.ReactiveAuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authorization.AuthorityReactiveAuthorizationManager;
import org.springframework.security.authorization.AuthorizationDecision;
import org.springframework.security.config.web.server.SecurityWebFiltersOrder;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.server.authentication.AuthenticationWebFilter;
import org.springframework.security.web.server.authentication.HttpStatusServerEntryPoint;
import org.springframework.security.web.server.authentication.ServerAuthenticationEntryPointFailureHandler;
import org.springframework.security.web.server.context.NoOpServerSecurityContextRepository;

import reactor.core.publisher.Mono;

/**
 * Base of a module's WebFlux security: stateless, authenticated by the bearer token of each request.
 */
public abstract class WebFluxSecurityBase {

    /** The API docs, open so that the Swagger UI can load them and ask for a token. */
    private static final String[] API_DOCS = {"/v2/api-docs", "/swagger-ui/**", "/swagger-resources/**", "/webjars/**"};

    @Autowired
    private JwsTokenReader tokenReader;

    @Autowired
    private TokenExtractor tokenExtractor;

    protected ServerHttpSecurity configureBase(ServerHttpSecurity http) {
        HttpStatusServerEntryPoint unauthorized = new HttpStatusServerEntryPoint(HttpStatus.UNAUTHORIZED);
        // Reads the token from the credentials the converter set. fromCallable turns an exception
        // from read() into an error signal, which is mapped to BadCredentialsException so the
        // failure handler below answers it.
        ReactiveAuthenticationManager tokenAuthentication = authentication -> Mono
                .fromCallable(() -> tokenReader.read((String) authentication.getCredentials()))
                .onErrorMap(e -> new BadCredentialsException("invalid token", e));
        AuthenticationWebFilter tokenFilter = new AuthenticationWebFilter(tokenAuthentication);
        // A missing header or non-bearer header makes the extractor return null, which gives an
        // empty Mono; the filter then passes the request on unauthenticated and the authorization
        // rules decide. The unverified token serves as both principal and credentials.
        tokenFilter.setServerAuthenticationConverter(exchange -> Mono
                .justOrEmpty(tokenExtractor.extract(exchange.getRequest().getHeaders().getFirst(HttpHeaders.AUTHORIZATION)))
                .map(token -> new UsernamePasswordAuthenticationToken(token, token)));
        // A token that fails verification gets a 401 at once instead of going on unauthenticated.
        tokenFilter.setAuthenticationFailureHandler(new ServerAuthenticationEntryPointFailureHandler(unauthorized));
        // With no session, CSRF or login forms, and a no-op context repository, each request must
        // carry its own token. The API docs are permitted first, and since the earliest matching
        // rule wins, rules that a subclass adds later cannot close them.
        return http
                .csrf().disable()
                .httpBasic().disable()
                .formLogin().disable()
                .logout().disable()
                .securityContextRepository(NoOpServerSecurityContextRepository.getInstance())
                .addFilterAt(tokenFilter, SecurityWebFiltersOrder.AUTHENTICATION)
                .exceptionHandling().authenticationEntryPoint(unauthorized).and()
                .authorizeExchange().pathMatchers(API_DOCS).permitAll().and();
    }

    /**
     * Permits every exchange and adds no token filter, so no request is authenticated under this
     * setup.
     */
    protected ServerHttpSecurity configureOpen(ServerHttpSecurity http) {
        return http
                .csrf().disable()
                .authorizeExchange().anyExchange().permitAll().and();
    }

    /**
     * Grants access only when the authentication is authenticated and holds one of the named
     * authorities; an empty authentication Mono gives a denying decision. The null is the checked
     * object, which this check does not use.
     */
    protected Mono<AuthorizationDecision> hasAnyAuthority(Mono<Authentication> authentication, String... authorities) {
        return AuthorityReactiveAuthorizationManager.hasAnyAuthority(authorities).check(authentication, null);
    }
}
