/*
 * Publishes the endpoints inherited from ModuleAspectRest over the injected ModuleAspect service,
 * grouped under the Swagger tag Module and active under the mod-aspect, all-aspects or default
 * profile.
 */
package inc.yukawa.chain.modules.console.rest;

import inc.yukawa.chain.base.core.service.ModuleAspect;
import inc.yukawa.chain.base.webflux.ctrl.ModuleAspectRest;

import io.swagger.annotations.Api;

import org.springframework.context.annotation.Profile;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "Module")
@RestController
@Profile({"mod-aspect", "all-aspects", "default"})
public class ConsoleModuleRest extends ModuleAspectRest {

    public ConsoleModuleRest(ModuleAspect service) {
        super(service);
    }

}
