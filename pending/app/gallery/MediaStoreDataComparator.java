/*
 * Provides one shared comparator for MediaStoreData items whose ordering comes entirely from a
 * static method of MediaStoreDataLoader; compare only casts both arguments and hands them over.
 * The composition methods, reversed and the thenComparing variants, each forward to Comparator$_CC
 * with this instance as the base comparator, so any chained comparator built from it still applies
 * the loader's ordering first.
 */
package app.gallery;

import com.prineto.project.talkwoo.bean.MediaStoreData;
import com.prineto.project.talkwoo.imagepicker.MediaStoreDataLoader;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

public final class MediaStoreDataComparator implements Comparator, j$.util.Comparator {
    /**
     * The class has no fields, so one instance serves every caller.
     */
    public static final MediaStoreDataComparator INSTANCE = new MediaStoreDataComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        // Both casts throw ClassCastException if anything other than MediaStoreData is compared.
        return MediaStoreDataLoader._lambda$loadInBackground$0((MediaStoreData) o1, (MediaStoreData) o2);
    }

    @Override
    public Comparator reversed() {
        // The result still calls compare on this instance, with the two arguments swapped.
        return Comparator$_CC.$default$reversed(this);
    }

    @Override
    public Comparator thenComparing(Function function) {
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction function) {
        return Comparator$_CC.$default$thenComparingDouble(this, function);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction function) {
        return Comparator$_CC.$default$thenComparingInt(this, function);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction function) {
        return Comparator$_CC.$default$thenComparingLong(this, function);
    }
}
