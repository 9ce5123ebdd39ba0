/*
 * Holds criteria for querying use cases, on top of TableFilter: ids, parent, name, statuses, start
 * and end ranges, and a nested LogEntryFilter for the entries. Only useCaseIds carries a
 * constraint, in the Id validation group.
 */
package inc.yukawa.chain.modules.console.core.filter;

import inc.yukawa.chain.base.core.filter.DateRange;
import inc.yukawa.chain.base.core.filter.TableFilter;
import inc.yukawa.chain.modules.console.core.domain.UseCaseStatus;

import java.util.List;

import javax.validation.constraints.NotEmpty;

public class UseCaseFilter extends TableFilter {

    /**
     * When validated with the Id group, this list must hold at least one id; the default group
     * accepts null or empty.
     */
    @NotEmpty(groups = Id.class)
    private List<String> useCaseIds;
    private String parentUseCaseId;
    private String name;
    /**
     * Statuses are enums here, while LogEntryFilter keeps levels and types as strings.
     */
    private List<UseCaseStatus> statuses;
    private DateRange start;
    private DateRange end;
    private LogEntryFilter entryFilter;
    /**
     * searchSteps and loadSteps are Boolean wrappers, so each has three states: null when unset,
     * true or false. Unboxing a null one into a boolean throws NullPointerException.
     */
    private Boolean searchSteps;
    private Boolean loadSteps;

    public List<String> getUseCaseIds() {
        return useCaseIds;
    }

    public void setUseCaseIds(List<String> useCaseIds) {
        this.useCaseIds = useCaseIds;
    }

    public String getParentUseCaseId() {
        return parentUseCaseId;
    }

    public void setParentUseCaseId(String parentUseCaseId) {
        this.parentUseCaseId = parentUseCaseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<UseCaseStatus> getStatuses() {
        return statuses;
    }

    public void setStatuses(List<UseCaseStatus> statuses) {
        this.statuses = statuses;
    }

    public DateRange getStart() {
        return start;
    }

    public void setStart(DateRange start) {
        this.start = start;
    }

    public DateRange getEnd() {
        return end;
    }

    public void setEnd(DateRange end) {
        this.end = end;
    }

    public LogEntryFilter getEntryFilter() {
        return entryFilter;
    }

    public void setEntryFilter(LogEntryFilter entryFilter) {
        this.entryFilter = entryFilter;
    }

    public Boolean getSearchSteps() {
        return searchSteps;
    }

    public void setSearchSteps(Boolean searchSteps) {
        this.searchSteps = searchSteps;
    }

    public Boolean getLoadSteps() {
        return loadSteps;
    }

    public void setLoadSteps(Boolean loadSteps) {
        this.loadSteps = loadSteps;
    }
}
