/*
 * Supplies pager pages as fragments, one per Content item, choosing an image or a video fragment
 * by the item's exact MIME type string. When the pager creates a page, instantiateItem records the
 * fragment in a position-keyed map so getFragment can reach it later. getItemPosition returns
 * POSITION_NONE, so after addContents appends items and notifies, every page is treated as changed
 * and rebuilt.
 */
package app.content.feed;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prineto.project.talkwoo.bean.Content;
import com.prineto.project.talkwoo.gallery.ImagePagerFragment;
import com.prineto.project.talkwoo.gallery.VideoPagerFragment;

import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * a pager adapter that shows image and video contents as fragments
 */

public class MediaPagerAdapter extends FragmentPagerAdapter {

    public List<Content> contents;
    /**
     * Holds weak references, so an entry can return null once its fragment has been collected.
     */
    public SparseArray<WeakReference<Fragment>> fragments = new SparseArray<>();


    public MediaPagerAdapter(FragmentManager fragmentManager, List<Content> contents) {
        super(fragmentManager);
        this.contents = contents;
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, new WeakReference<>(fragment));
        return  fragment;
    }

    @Override
    public Fragment getItem(int position) {
        switch (contents.get(position).getType()) {
            case "image/jpeg":
                return ImagePagerFragment.newInstance(contents.get(position));
            case "video/mp4":
                return VideoPagerFragment.newInstance(contents.get(position));
        }
        // Any other type string ends here, including a differently cased or null type.
        throw new RuntimeException("Unknown Media Type");
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // -2 is PagerAdapter.POSITION_NONE.
        return -2;
    }

    public void addContents(List<Content> contents) {
        this.contents.addAll(contents);
        notifyDataSetChanged();
    }

    public Fragment getFragment(int position) {
        // Throws NullPointerException if no fragment was ever instantiated at this position, and
        // returns null if the fragment was collected.
        return fragments.get(position).get();
    }

}
