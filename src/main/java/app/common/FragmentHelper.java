/*
 * Swaps a fragment into a container with one committed transaction, with or without fade
 * animations.
 */
package app.common;

import androidx.fragment.app.FragmentTransaction;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prineto.project.talkwoo.R;

public class FragmentHelper {
    public static void addFragmentWithAnimation(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // replace removes every fragment currently in the container before adding the new one, so
        // both helpers swap rather than stack.
        transaction.replace(containerId, fragment);
        // commit is asynchronous and throws IllegalStateException if the manager has already saved
        // its state.
        transaction.commit();
    }

    public static void addFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment);
        transaction.commit();
    }
}
