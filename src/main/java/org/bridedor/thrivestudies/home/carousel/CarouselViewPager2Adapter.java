package org.bridedor.thrivestudies.home.carousel;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/**
 * ViewPager2 adapter whose pages are the fragment instances held in fragmentList. The page count
 * is always the list size.
 */
public class CarouselViewPager2Adapter extends FragmentStateAdapter {

    ArrayList<CarouselPageFragment> fragmentList = new ArrayList<CarouselPageFragment>();

    public CarouselViewPager2Adapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Hands back the stored instance rather than building one. Position must be 0..size-1, or
        // get throws.
        return fragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        return fragmentList.size();
    }

    /**
     * Ids follow the fragment instance, not its position, so a page replaced by change or moved
     * by remove shows the fragment now held at that position.
     */
    @Override
    public long getItemId(int position) {
        return fragmentList.get(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        for (CarouselPageFragment fragment : fragmentList) {
            if (fragment.hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add a new item to the adapter
     */
    void add(CarouselPageFragment fragment) {
        fragmentList.add(fragment);
        // add refreshes the whole set, while change and remove notify only the touched index.
        this.notifyDataSetChanged();
    }

    /**
     * Change selected item for the given index
     */
    void change(int index, CarouselPageFragment fragment) {
        fragmentList.set(index, fragment);
        this.notifyItemChanged(index);
    }

    /**
     * Remove item at given index
     */
    void remove(int index) {
        fragmentList.remove(index);
        this.notifyItemRemoved(index);
    }
}
