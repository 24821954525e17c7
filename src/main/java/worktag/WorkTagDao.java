package worktag;

import java.util.List;

/**
 * Stand-in for WorkManager 2.7's androidx.work.impl.model.WorkTagDao, the part that this copied
 * WorkTagDao_Impl implements. The served WorkManager (2.8) declares the interface differently
 * (five methods, a Kotlin WorkTag), so the copy keeps this interface of its own.
 */
public interface WorkTagDao {
    List<String> getTagsForWorkSpecId(String id);
}
