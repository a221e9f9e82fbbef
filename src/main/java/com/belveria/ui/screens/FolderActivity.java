package com.belveria.ui.screens;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.belveria.R;
import com.belveria.data.Folder;
import com.belveria.data.api.FilterInfo;
import com.belveria.ui.screens.fragments.ContextDataFragment;

/**
 * The context screen: the trails and places of a context (data "sitytrail://folders/[id]" with
 * extra "folder", "sitytrail://users/[id]" or "sitytrail://communities/[id]", also from a link), one
 * tab each, and the lists (folders) of a user.
 */
public class FolderActivity extends ContextFragmentHostActivity {

    public static final String EXTRA_FOLDER = "folder";

    private Folder mFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        mFolder = getIntent().getParcelableExtra(EXTRA_FOLDER);
        final Uri context = getIntent().getData();
        if (mFolder != null) setTitle(mFolder.getName());

        final boolean withLists = "users".equals(context.getHost());
        ViewPager pager = findViewById(R.id.vpgLists);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                int type = position == 0 ? ContextDataFragment.TYPE_TRAILS : position == 1 ? ContextDataFragment.TYPE_PLACES : ContextDataFragment.TYPE_LISTS;
                return ContextDataFragment.newInstance(type, context, new FilterInfo());
            }

            @Override
            public int getCount() {
                return withLists ? 3 : 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.title_trails : position == 1 ? R.string.title_places : R.string.title_lists);
            }
        });
        ((TabLayout) findViewById(R.id.tabLists)).setupWithViewPager(pager);
    }

    /**
     * @return the folder shown, null when only its URI was given
     */
    public Folder getFolder() {
        return mFolder;
    }
}
