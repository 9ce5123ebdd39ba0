/*
 * Verifies signed JWTs with a parser built once from the signing key, and turns their claims into
 * an authenticated Spring Security token.
 */
package inc.yukawa.chain.security.jwt.token.json;

import inc.yukawa.chain.security.jwt.token.JwsTokenReader;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * Reads tokens signed (HMAC-SHA) with the signing key: the user is the subject, the roles the claim "roles".
 */
public class JsonWebTokenReader implements JwsTokenReader {

    private final JwtParser parser;

    /**
     * Keys.hmacShaKeyFor needs at least 256 bits, so a key shorter than 32 UTF-8 bytes throws
     * WeakKeyException here; a null key throws NullPointerException.
     */
    public JsonWebTokenReader(String signingKey) {
        this.parser = Jwts.parserBuilder()
                .setSigningKey(Keys.hmacShaKeyFor(signingKey.getBytes(StandardCharsets.UTF_8)))
                .build();
    }

    @Override
    public Authentication read(String token) {
        // parseClaimsJws throws on a bad signature, an expired or malformed token, or an unsigned
        // one, which meets read's contract.
        Claims claims = parser.parseClaimsJws(token).getBody();
        List<?> roles = claims.get("roles", List.class);
        // The three-argument constructor marks the result authenticated. Roles become authorities
        // exactly as written: claims {sub: "u1", roles: ["ADMIN", 7]} give principal "u1" and
        // authorities "ADMIN" and "7", with no prefix added. A missing roles claim gives no
        // authorities.
        return new UsernamePasswordAuthenticationToken(claims.getSubject(), token,
                (roles != null ? roles : Collections.emptyList()).stream()
                        .map(role -> new SimpleGrantedAuthority(String.valueOf(role)))
                        .collect(Collectors.toList()));
    }
}
