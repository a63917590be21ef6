/*
 * Turns visibility hints and pause/resume into onVisible and onInvisible calls for subclasses. A
 * hint that arrives before the view exists is only stored, and onActivityCreated reports the
 * stored state once. onPause reports invisible only while the hint is true and sets hiddenByPause.
 * onResume reports visible only when that flag is set.
 */
package app.ui.common;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 懒加载：用户可见时调用onVisible，不可见或暂停时调用onInvisible
 */
public abstract class LazyPauseFragment extends Fragment {
    /**
     * view已经准备好，类似onCreated
     */
    public boolean isViewCreated = false;
    /**
     * 可见，类似onResumed
     */
    public boolean isVisibleToUser = false;

    /**
     * 在pause时候隐藏，在resume时候恢复
     */
    public boolean hiddenByPause = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Before onActivityCreated no callback fires, because the view does not exist yet; the
        // stored flag is reported there instead.
        if (!isViewCreated) {
            return;
        }
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * fragment onPause()时执行
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onInvisible();
            hiddenByPause = true;
        }
    }

    /**
     * fragment onResume()时执行
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is checked instead of the hint, so a page that was already hidden before the
        // pause does not get onVisible on resume.
        if (hiddenByPause) {
            onVisible();
            hiddenByPause = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    public abstract void onInvisible();

    public abstract void onVisible();
}
