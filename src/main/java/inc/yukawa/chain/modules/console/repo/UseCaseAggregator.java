/*
 * Folds each log entry of one use case into a running UseCase aggregate for the Kafka Streams
 * aggregation in UseCaseStore. Each call runs four steps in order. It sets identity from the first
 * entry, fills properties that are still missing, updates status and end time from the entry type,
 * and then appends the entry as a step. A DELETE entry returns null instead of an aggregate.
 */
package inc.yukawa.chain.modules.console.repo;

import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogEntryType;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.domain.UseCaseStatus;

import java.util.LinkedList;

import org.apache.kafka.streams.kstream.Aggregator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class UseCaseAggregator implements Aggregator<String, LogEntry, UseCase> {
  private static final Logger LOG = LoggerFactory.getLogger(UseCaseAggregator.class);

  @Override
  public UseCase apply(String key, LogEntry entry, UseCase usecase) {
    LOG.trace("aggregate {} {}", key, entry);
    // The type is compared case-insensitively, so "delete" and "DELETE" both match.
    if (LogEntryType.DELETE.name().equalsIgnoreCase(entry.getType())) {
      return null;
    }

    initializeUseCase(entry, usecase);
    populateUseCaseProps(entry, usecase);
    updateUseCaseStatus(entry, usecase);
    populateUseCase(entry, usecase);

    return usecase;
  }

  private void initializeUseCase(LogEntry entry, UseCase usecase) {
    // A missing use-case ID marks the empty object from the initializer. The first entry therefore
    // sets the start time and creates the step list that later calls append to.
    if (usecase.getUseCaseId() == null) {
      usecase.setStatus(UseCaseStatus.STARTED);
      usecase.setName(entry.getUseCase() != null ? entry.getUseCase() : entry.getName());

      usecase.setUseCaseId(entry.getUseCaseId());
      usecase.setStart(entry.getTime());
      usecase.setParentUseCaseId(entry.getParentUseCaseId());
      usecase.setSteps(new LinkedList<>());

    } else if (usecase.getName() == null) {
      usecase.setName(entry.getUseCase() != null ? entry.getUseCase() : entry.getName());
    }
  }

  private void populateUseCaseProps(LogEntry entry, UseCase usecase) {
    // The first non-null value wins, so later entries never overwrite these fields.
    if (usecase.getAppName() == null) {
      usecase.setAppName(entry.getAppName());
    }

    if (usecase.getRequestUri() == null) {
      usecase.setRequestUri(entry.getRequestUri());
    }

    if (usecase.getTransaction() == null) {
      usecase.setTransaction(entry.getTransaction());
    }
  }

  private void updateUseCaseStatus(LogEntry entry, UseCase usecase) {
    if (entry.getType() != null) {
      // The upper-cased type must name a constant; an unknown type makes valueOf throw
      // IllegalArgumentException.
      LogEntryType type = LogEntryType.valueOf(entry.getType().toUpperCase());
      switch (type) {
        case END:
          // END only moves STARTED to ENDED, so an ERROR status stays while the end time still
          // moves to this entry's time; MANUAL_END overrides any status.
          if (UseCaseStatus.STARTED == usecase.getStatus()) {
            usecase.setStatus(UseCaseStatus.ENDED);
          }
          usecase.setEnd(entry.getTime());
          break;
        case MANUAL_END:
          usecase.setStatus(UseCaseStatus.ENDED);
          usecase.setEnd(entry.getTime());
          break;
        case ERROR:
          usecase.setStatus(UseCaseStatus.ERROR);
          usecase.setEnd(entry.getTime());
          break;
        default:
          break;
      }
    }
  }

  private void populateUseCase(LogEntry entry, UseCase usecase) {
    usecase.getSteps().add(entry);
  }

}
