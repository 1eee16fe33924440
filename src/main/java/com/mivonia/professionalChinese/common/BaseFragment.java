package com.mivonia.professionalChinese.common;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivonia.professionalChinese.R;

/**
 * Base of the app's screens: shows other screens in the activity's container_fragment and sets the
 * title in the activity's toolbar.
 */
public class BaseFragment extends Fragment {

    /**
     * Adds the fragment over the current one in container_fragment and pushes the transaction
     * under backStackName, so Back returns to the screen underneath. The tag may be null.
     */
    public void addFragment(Fragment fragment, String tag, String backStackName) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.container_fragment, fragment, tag)
                .addToBackStack(backStackName)
                .commit();
    }

    /**
     * Puts the fragment in place of the current one in container_fragment and pushes the
     * transaction under backStackName, which may be null.
     */
    public void replaceFragment(Fragment fragment, String tag, String backStackName) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_fragment, fragment, tag)
                .addToBackStack(backStackName)
                .commit();
    }

    public void setAppBarText(int resId) {
        setAppBarText(getString(resId));
    }

    /**
     * Takes a CharSequence, since callers pass both plain titles and Html.fromHtml results. The
     * title is also read out as a header, as the screens that set the toolbar themselves do.
     */
    public void setAppBarText(CharSequence title) {
        TextView toolbarText = getActivity().findViewById(R.id.toolbartext);
        toolbarText.setText(title);
        toolbarText.setContentDescription(title + getString(R.string.header));
    }
}
