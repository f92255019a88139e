package com.transsion.gamecore.track;

/**
 * 业务跟踪监听助手
 */
public final class TrackerHelper {

    /**
     * One dispatcher per process; all trackers and observers share it.
     */
    private static final TrackerDispatcher TRACKER = new TrackerDispatcher();

    /**
     * 获取监听对象
     *
     * @param clz 监听类型，必须是接口类型
     * @param <T> 监听接口类型
     */
    @SuppressWarnings("unchecked")
    public static <T> T getTracker(final Class<T> clz) {
        // Each call creates a new proxy; callers may cache it, since it holds no state.
        return TRACKER.getTracker(clz);
    }

    /**
     * 添加监听
     *
     * @param observer 监听对象，需实现监听接口，例如{@link com.transsion.gamecore.track.GameCoreTracker}
     */
    public static void addObserver(@androidx.annotation.NonNull Object observer) {
        // The observer is held strongly until removeObserver is called.
        TRACKER.addObserver(observer);
    }

    /**
     * 移除监听
     * {@link com.transsion.gamecore.track.GameCoreTracker}
     *
     * @param observer 之前添加的监听，传null 无效
     */
    public static void removeObserver(Object observer) {
        TRACKER.removeObserver(observer);
    }
}
