/*
 * Gives the adapter library's load-more feature the footer layout and the ids of its loading view
 * and failure view.
 */
package app.ui.common;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.prineto.project.talkwoo.R;

public final class LoadMoreFooterView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.loading_progress;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.load_more_fail_view;
    }

    @Override
    public int getLoadEndViewId() {
        // Returns 0, so no end-of-list view id is supplied.
        return 0;
    }
}
