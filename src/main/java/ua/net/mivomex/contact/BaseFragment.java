/*
 * Base for the navigation fragments, giving each its navigation id, main-button icon and click
 * action, plus an optional data refresh.
 */
package ua.net.mivomex.contact;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public abstract int getNavigationId();

    public abstract int getNavigationMainButtonIcon();

    public abstract void handleMainButtonClick();

    public void updateData() { }
}
