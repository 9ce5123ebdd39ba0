/*
 * Provides JWT support: settings bound from security.jwt.* properties, a token reader built with
 * the configured signing key, and an extractor that reads tokens from request headers.
 */
package inc.yukawa.chain.modules.console.config;

import inc.yukawa.chain.security.jwt.config.JwtSettings;
import inc.yukawa.chain.security.jwt.token.JwsTokenReader;
import inc.yukawa.chain.security.jwt.token.json.JsonWebTokenReader;
import inc.yukawa.chain.security.jwt.web.TokenHeaderExtractor;
import inc.yukawa.chain.security.service.TokenExtractor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JwtConfig {

    @Bean
    @ConfigurationProperties(prefix = "security.jwt")
    public JwtSettings jwtSettings() {
        return new JwtSettings();
    }

    @Bean
    public JwsTokenReader tokenReader(JwtSettings jwtSettings) {
        // The key is read once, when the bean is created. Spring binds the
        // @ConfigurationProperties values while jwtSettings is initialised, so the key is already
        // set when that bean is injected here.
        return new JsonWebTokenReader(jwtSettings.getSigningKey());
    }

    @Bean
    public TokenExtractor tokenExtractor() {
        return new TokenHeaderExtractor();
    }
}
