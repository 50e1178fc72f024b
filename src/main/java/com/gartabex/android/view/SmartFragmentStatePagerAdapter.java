package com.gartabex.android.view;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

/**
 * A state pager adapter that remembers the fragment shown at each position while it lives, and
 * reports each position whose fragment is registered.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private final ReplaySubject<Integer> registrations = ReplaySubject.create();

    /**
     * The pages learn that they are shown or hidden through setUserVisibleHint (the top-up page
     * starts earning there), so the adapter keeps the behaviour that calls it.
     */
    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        registrations.onNext(position);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The fragment at this position, or null when none is registered. */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    /** The positions whose fragment registered, earlier ones included. */
    public Observable<Integer> getRegisteredFragmentsObservable() {
        return registrations;
    }
}
