/*
 * Delays loading until the fragment is both visible and past onActivityCreated. Each of those two
 * callbacks records its half of the condition and calls tryLoad, so whichever arrives last starts
 * the load. onDestroyView clears the flags, so a recreated view loads again.
 */
package app.ui.common;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class LazyLoadFragment extends Fragment {
    /**
     * 可见，类似onResumed
     */
    public boolean isVisibleToUser;
    /**
     * 数据已加载，未强制时仅执行一次，避免多次重复执行
     */
    public boolean isDataLoaded;
    /**
     * view已经准备好，类似onCreated
     */
    public boolean isViewCreated;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        tryLoad();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;
        tryLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDataLoaded = false;
        isViewCreated = false;
    }

    public boolean tryLoad() {
        return tryLoadForced(false);
    }

    public boolean tryLoadForced(boolean force) {
        // The force flag skips only the load-once check; the fragment must still be visible and
        // have a created view. For example, visible with a created view and already loaded returns
        // false unless forced.
        if (isVisibleToUser && isViewCreated && (!isDataLoaded || force)) {
            loadData();
            isDataLoaded = true;
            return true;
        } else {
            return false;
        }
    }

    public abstract void loadData();
}
