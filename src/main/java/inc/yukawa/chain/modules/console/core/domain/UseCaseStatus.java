/*
 * Lists the states a UseCase's status can take.
 */
package inc.yukawa.chain.modules.console.core.domain;

public enum UseCaseStatus {
    STARTED, ENDED, ERROR
}
