/*
 * Runs the use-case cleanup on a cron schedule, wrapping each run in a case log named Cleanup that
 * is opened before the cleanup starts and ended when its result arrives.
 */
package inc.yukawa.chain.modules.console.job;

import inc.yukawa.chain.modules.console.client.CaseLogger;
import inc.yukawa.chain.modules.console.service.CleanupService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@Profile({"usecase-aspect", "all-aspects", "default"})
public class UseCaseCleanupJob {
    private static final Logger LOG = LoggerFactory.getLogger(UseCaseCleanupJob.class);

    private final CaseLogger caseLogger;

    private final CleanupService cleanupService;

    public UseCaseCleanupJob(CaseLogger caseLogger, CleanupService cleanupService) {
        this.caseLogger = caseLogger;
        this.cleanupService = cleanupService;
    }

    // With no cron property set, the expression defaults to Spring's disabled marker "-", so the
    // job never fires; the zone defaults to Europe/Berlin.
    @Scheduled(cron = "${chain.console.cleanup.cron:-}", zone = "${chain.console.cleanup.cron.timeZone:Europe/Berlin}")
    public void cleanupUseCases() {
        LOG.info("JOB: cleanUseCases triggered");
        caseLogger.initAsNew("Cleanup");
        // subscribe returns at once, so this method does not wait for the cleanup to finish.
        cleanupService.cleanupUseCases().subscribe(editResult -> {
            LOG.info("JOB: cleanUseCases {}", editResult);
            caseLogger.end();
        });
    }
}
