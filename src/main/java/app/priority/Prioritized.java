package app.priority;

/**
 * An interface for objects that carry a priority.
 */
public interface Prioritized {
    /**
     * 返回优先级
     */
    int getPriority();

}
