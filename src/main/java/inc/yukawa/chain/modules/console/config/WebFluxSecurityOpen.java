/*
 * Replaces the JWT filter chain when the open profile is active. Because the two profiles are
 * complementary, exactly one springSecurityFilterChain bean is defined. The whole setup, including
 * what access it grants, comes from the inherited configureOpen.
 */
package inc.yukawa.chain.modules.console.config;

import inc.yukawa.chain.security.jwt.config.WebFluxSecurityBase;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.config.annotation.method.configuration.EnableReactiveMethodSecurity;
import org.springframework.security.config.annotation.web.reactive.EnableWebFluxSecurity;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.web.server.SecurityWebFilterChain;

@Configuration
@EnableWebFluxSecurity
@EnableReactiveMethodSecurity
@Profile("open")
public class WebFluxSecurityOpen extends WebFluxSecurityBase {

   @Bean
   public SecurityWebFilterChain springSecurityFilterChain(ServerHttpSecurity http) {
      // No authorization rules are added here, so the built chain behaves exactly as configureOpen
      // leaves it.
      return configureOpen(http)
         .build();
   }

}
