package inc.yukawa.chain.base.service.config;

import org.springframework.beans.factory.annotation.Value;

/**
 * Base of a module's aspect configuration: where the module is reached from outside.
 */
public abstract class ModAspectConfigBase {

    @Value("${chain.ext.schemes}")
    protected String[] extSchemes;

    @Value("${chain.ext.host}")
    protected String extHost;

    @Value("${chain.ext.port}")
    protected int extPort;

    @Value("${chain.ext.path}")
    protected String extPath;
}
