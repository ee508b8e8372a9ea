package com.weltenia.smarthome.family.familyShare;

/**
 * Implemented by the share screen: a page fragment asks it to refresh page item after a change.
 */
public interface FragmentListener {

    /**
     * item is the page index to refresh, as in Tabs_Adapter.update: 0 = shareable friends, 1 =
     * already shared.
     */
    void onFragmentClickListener(int item);
}
