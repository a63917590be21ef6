package app.client.android.core;

import app.di.Injection;

/**
 * App-wide reactions to changes made in one place and seen in others.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * A user was blocked or unblocked: the feeds that list users are loaded afresh.
     */
    public void onBlockListChanged() {
        Injection.provideUserRepository().markFeedStale();
    }
}
