package inc.yukawa.chain.base.rest.config;

import org.springframework.beans.factory.annotation.Value;

/**
 * Base of a module's Swagger configuration: the outside address of the API and the sign-in that issues its tokens.
 */
public abstract class SwaggerConfigBase {

    @Value("${chain.ext.schemes}")
    protected String[] extSchemes;

    @Value("${chain.ext.host}")
    protected String extHost;

    @Value("${chain.ext.port}")
    protected int extPort;

    @Value("${app.prefix}")
    protected String appPrefix;

    @Value("${chain.swagger.loginFormUrl}")
    protected String loginFormUrl;

    protected String swaggerHost() {
        return extHost + ":" + extPort;
    }

    protected String[] swaggerSchemes() {
        return extSchemes;
    }

    protected String swaggerLoginFormUrl() {
        return loginFormUrl;
    }
}
