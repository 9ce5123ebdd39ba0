/*
 * Holds the signing key as a bean property, null until set.
 */
package inc.yukawa.chain.security.jwt.config;

public class JwtSettings {

    private String signingKey;

    public String getSigningKey() {
        return signingKey;
    }

    public void setSigningKey(String signingKey) {
        this.signingKey = signingKey;
    }
}
