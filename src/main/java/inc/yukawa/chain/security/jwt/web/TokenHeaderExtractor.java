/*
 * Strips the bearer prefix from an Authorization header value.
 */
package inc.yukawa.chain.security.jwt.web;

import inc.yukawa.chain.security.service.TokenExtractor;

/**
 * Extracts the token of an "Authorization: Bearer TOKEN" header.
 */
public class TokenHeaderExtractor implements TokenExtractor {

    private static final String PREFIX = "Bearer ";

    @Override
    public String extract(String header) {
        // The prefix match is case-sensitive, so "bearer abc" gives null.
        if (header == null || !header.startsWith(PREFIX)) {
            return null;
        }
        // The token is trimmed, so "Bearer  abc " gives "abc", while "Bearer " alone gives an
        // empty string, not null.
        return header.substring(PREFIX.length()).trim();
    }
}
