/*
 * Builds the Springfox Swagger 2 documentation for the reactive console REST endpoints, and only
 * outside the prod profile. Both Docket beans start from apiBase, which documents only handlers in
 * the package of UseCaseRest. The open profile gets that Docket bare, and any other profile gets
 * apiJwt, which adds an OAuth password-grant scheme and a security context over the non-permitted
 * paths. The scheme name "OAuthLogin" set in oauth must equal the name used in tokenAuthRefs, or
 * the operations will not link to the scheme. Host, schemes, port, login URL and appPrefix come
 * from the inherited SwaggerConfigBase.
 */
package inc.yukawa.chain.modules.console.config;

import com.fasterxml.classmate.TypeResolver;

import inc.yukawa.chain.base.rest.config.SwaggerConfigBase;
import inc.yukawa.chain.base.webflux.springfox.RecursiveAlternateTypeRule;
import inc.yukawa.chain.kafka.util.StreamUtil;
import inc.yukawa.chain.modules.console.rest.UseCaseRest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.web.server.ServerWebExchange;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.OAuthBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.AuthorizationScope;
import springfox.documentation.service.Contact;
import springfox.documentation.service.GrantType;
import springfox.documentation.service.ResourceOwnerPasswordCredentialsGrant;
import springfox.documentation.service.SecurityReference;
import springfox.documentation.service.SecurityScheme;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.contexts.SecurityContext;
import springfox.documentation.spi.service.contexts.SecurityContextBuilder;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger.web.SecurityConfiguration;
import springfox.documentation.swagger.web.SecurityConfigurationBuilder;
import springfox.documentation.swagger2.annotations.EnableSwagger2WebFlux;

@Configuration
@EnableSwagger2WebFlux
@Profile("!prod")
public class SwaggerConfig extends SwaggerConfigBase {

   /**
    * Optional Ant path patterns that stay unsecured in the docs; the field stays null when no bean
    * with this qualifier exists, and securityContexts then secures every path.
    */
   @Autowired(required = false)
   @Qualifier("console.PermitEndpoints")
   protected List<String> permitAllEndpoints;

   @Autowired
   private TypeResolver resolver;

   /**
    * Not a bean itself: each bean method calls it and gets a new Docket, so apiJwt can add
    * security without changing apiOpen. ServerWebExchange parameters are left out of the
    * documented operations.
    */
   protected Docket apiBase() {
      return new Docket(DocumentationType.SWAGGER_2)
         .host(swaggerHost())
         .protocols(new HashSet<>(Arrays.asList(swaggerSchemes())))
         .apiInfo(apiInfo())
         .select()
         .apis(RequestHandlerSelectors.basePackage(UseCaseRest.class.getPackage().getName()))
         .paths(PathSelectors.any())
         .build()
         .ignoredParameterTypes(ServerWebExchange.class)
         .alternateTypeRules(RecursiveAlternateTypeRule.ruleMono(resolver))
         .alternateTypeRules(RecursiveAlternateTypeRule.ruleFlux(resolver))
         ;
   }

   /**
    * The open and !open profiles exclude each other, so exactly one Docket bean exists in any
    * non-prod context.
    */
   @Bean
   @Profile("open")
   public Docket apiOpen() {
      return apiBase();
   }

   @Bean
   @Profile("!open")
   public Docket apiJwt() {
      return apiBase()
         .securitySchemes(securitySchemes())
         .securityContexts(securityContexts())
         ;
   }

   private ApiInfo apiInfo() {
      // The description is computed once when the Docket is built, as "host:port (timestamp)"; %d
      // needs extPort to hold an integral value.
      return new ApiInfoBuilder()
         .contact(contact())
         .title("CHAIN Console")
         .description(String.format("%s:%d (%s)", StreamUtil.initHostAddress("auto"), extPort, new Date()))
         .version("2.0.6")
         .build();
   }

   protected Contact contact() {
      return new Contact("Example Vendor", "http://www.vendor.example", "info@vendor.example");
   }

   private List<SecurityScheme> securitySchemes() {
      return Arrays.asList(oauth());
   }

   private List<SecurityContext> securityContexts() {
      // secure every path except the permitted endpoints
      Predicate<String> any = PathSelectors.any();
      if (permitAllEndpoints != null) {
         for (String endpoint : permitAllEndpoints) {
            any = any.and(PathSelectors.ant(endpoint).negate());
         }
      }
      SecurityContextBuilder scb = SecurityContext.builder()
         .securityReferences(tokenAuthRefs())
         .forPaths(any);
      return Collections.singletonList(scb.build());
   }

   /**
    * The name must match the SecurityReference built in tokenAuthRefs, and the scope list is
    * empty.
    */
   SecurityScheme oauth() {
      return new OAuthBuilder()
         .name("OAuthLogin")
         .scopes(Arrays.asList(scopes()))
         .grantTypes(grantTypes())
         .build();
   }

   List<GrantType> grantTypes() {
      List<GrantType> grantTypes = new ArrayList<>();
      // The password grant uses the inherited login form URL as the token endpoint that Swagger UI
      // posts credentials to.
      grantTypes.add(new ResourceOwnerPasswordCredentialsGrant(swaggerLoginFormUrl()));
      return grantTypes;
   }

   private AuthorizationScope[] scopes() {
      return new AuthorizationScope[]{};
   }

   /**
    * Active only without the open profile, like apiJwt; client id and app name are both appPrefix
    * followed by "console", so a prefix "chain-" gives "chain-console".
    */
   @Bean
   @Profile("!open")
   SecurityConfiguration securityConfiguration() {
      return SecurityConfigurationBuilder.builder()
         .clientId(appPrefix + "console")
         .realm("ChainRealm")
         .appName(appPrefix + "console")
         .scopeSeparator(",")
         .build();
   }

   protected List<SecurityReference> tokenAuthRefs() {
      // Refers to the "OAuthLogin" scheme by name and requires no scopes, because scopes() returns
      // an empty array.
      return Arrays.asList(new SecurityReference("OAuthLogin", scopes()));
   }

}
