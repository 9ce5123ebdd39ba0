/*
 * Describes the console module for discovery, under the mod-aspect, all-aspects or default
 * profile. It builds one aspect descriptor each for the use case aspect and the module aspect,
 * then a module descriptor that holds them. Every descriptor points at the externally reachable
 * service URL built from the inherited external host settings.
 */
package inc.yukawa.chain.modules.console.config;

import inc.yukawa.chain.base.core.anno.ChainRequest;
import inc.yukawa.chain.base.core.domain.info.Info;
import inc.yukawa.chain.base.core.domain.module.AspectInfo;
import inc.yukawa.chain.base.core.domain.module.ModuleInfo;
import inc.yukawa.chain.base.core.service.ModuleAspect;
import inc.yukawa.chain.base.service.ModuleService;
import inc.yukawa.chain.base.service.config.ModAspectConfigBase;
import inc.yukawa.chain.base.service.util.ExtHostUtil;
import inc.yukawa.chain.base.service.util.ModUtil;
import inc.yukawa.chain.modules.console.core.aspect.UseCaseAspect;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile({"mod-aspect", "all-aspects", "default"})
public class ModAspectConfig extends ModAspectConfigBase {

    @Bean
    public ModuleAspect modAspect(ModuleInfo modInfo) {
        return new ModuleService(modInfo);
    }

    @Bean
    public Set<AspectInfo> aspectInfos() {
        return Arrays.stream(new Class<?>[]{UseCaseAspect.class, ModuleAspect.class}).map(cls -> {
            String apiUrl = apiUrl("console");
            // UseCaseAspect becomes name UseCase and key usecase, which gives the URL api/usecase.
            // ModuleAspect becomes Module and module.
            String name = cls.getSimpleName().replace("Aspect", "");
            String reg = name.toLowerCase();
            // The request names found on the class through the ChainRequest annotation are drained
            // into a set, so duplicate names collapse into one.
            Set<String> requests = ModUtil.scanRequestNames(cls, ChainRequest.class)
                    .toStream().collect(Collectors.toSet());
            return new AspectInfo(apiUrl + "/" + reg, new Info(name, reg, cls.getName()), requests);
        }).collect(Collectors.toSet());
    }

    @Bean
    public ModuleInfo moduleInfo(Set<AspectInfo> aspects) {
        String apiUrl = apiUrl("console");
        // The third descriptor argument is passed as null, and the version is fixed at 2.0.6 in
        // the code.
        ModuleInfo modInfo = new ModuleInfo("Console Module", "console",
                null, apiUrl, "2.0.6");
        modInfo.setAspects(aspects);
        return modInfo;
    }

    // Builds the URL from the inherited external scheme, host, port and path settings.
    protected String apiUrl(String reg) {
        return ExtHostUtil.getExtServiceUrl(extSchemes, extHost, extPort, extPath);
    }

}
