package worktag;

/**
 * Stand-in for WorkManager 2.7's androidx.work.impl.model.WorkTag entity (public final fields), the
 * row type that WorkTagInsertAdapter binds; the served WorkManager 2.8 has only getters.
 */
public final class WorkTag {
    public final String tag;
    public final String workSpecId;

    public WorkTag(String tag, String workSpecId) {
        this.tag = tag;
        this.workSpecId = workSpecId;
    }
}
