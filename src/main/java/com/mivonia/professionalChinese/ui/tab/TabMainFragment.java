package com.mivonia.professionalChinese.ui.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.mivonia.professionalChinese.R;

/**
 * The reader drawer of a topic: tab 1 lists the topics of its chapter (TabChapterFragment), tab 2
 * the topic's subtopics (TabTopicFragment). Both tabs get this fragment's arguments, topicName and
 * topicId.
 */
public class TabMainFragment extends Fragment {
    private TabLayout tabLayout;
    /**
     * The tab to show, 1 or 2. setCurrentTab may come before the view exists.
     */
    private int currentTab = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_main, container, false);
        tabLayout = view.findViewById(R.id.tabMainTabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_chapter));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_topic));
        tabLayout.selectTab(tabLayout.getTabAt(currentTab - 1));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition() + 1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showTab(currentTab);
        return view;
    }

    /**
     * Selects tab 1 (the chapter's topics) or tab 2 (the topic's subtopics).
     */
    public void setCurrentTab(int tab) {
        currentTab = tab;
        if (tabLayout != null) {
            tabLayout.selectTab(tabLayout.getTabAt(tab - 1));
        }
    }

    private void showTab(int tab) {
        currentTab = tab;
        Fragment fragment = tab == 2 ? new TabTopicFragment() : new TabChapterFragment();
        fragment.setArguments(getArguments());
        getChildFragmentManager().beginTransaction().replace(R.id.tabMainContainer, fragment).commit();
    }
}
