package inc.yukawa.chain.security.jwt.token;

import org.springframework.security.core.Authentication;

public interface JwsTokenReader {

    /**
     * Verifies the signed token.
     *
     * @return its user, with its roles as authorities
     * @throws RuntimeException when the token is not valid
     */
    Authentication read(String token);
}
