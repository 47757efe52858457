/*
 * Shows five reference lists as swipeable pages under a tab bar. BooksPagerAdapter builds each
 * page's fragment on demand and passes it the activity and application context that configure
 * stored. Every fragment inflates the same fragment_books layout, which holds both a RecyclerView
 * and an ExpandableListView, and each page hides the one it does not use. The pager and the tab
 * bar are linked in both directions, and a tab's icon gets the theme's accent colour while
 * selected and white otherwise. The activity finishes itself whenever it is paused or stopped, so
 * it never stays in the back stack.
 */
package com.syvidor.kotzulla.octopus.kot_Activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.CodeEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import app.avr.adapter.HashtagAdapter;
import app.avr.adapter.SpareIncomeAdapter;
import app.avr.adapter.WorkTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Activity_Books extends AppCompatActivity {


    /**
     * Closes the screen when the up arrow is tapped, and returns true to report the navigation as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the layout is inflated with it.
        new TextScaler().applyThemeToActivity(this);
        // It is final so the tab listener below can use it, and it is the context passed to the
        // telemetry call and the pager adapter.
        final Context context = this.getApplicationContext();
        setContentView(R.layout.activity_books2);

        try {
            ActionBar actionBar = getSupportActionBar();
            // With no action bar this throws NullPointerException. The catch
            // swallows it, so the screen still opens, just without the up arrow.
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception ignored) {
        }

        // Only the constructor is called here, and the object is not kept.
        new Telemetry(context, 24, null, null, true);

        // configure runs before setAdapter, so the adapter's activity and context are set before
        // the pager asks it for any page.
        BooksPagerAdapter workPagerAdapter = new BooksPagerAdapter(this.getSupportFragmentManager())
                .configure(this, context);

        ViewPager mViewPager = (ViewPager) this.findViewById(R.id.container);
        mViewPager.setAdapter(workPagerAdapter);

        TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tabs);

        // Swiping the pager moves the tab selection.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        // Tapping a tab moves the pager, and with the listener above this keeps the two in step.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        // Mode 1 takes the dark accent and any other value takes the light one. The pager starts
        // on page 0, so tab 0 is tinted as selected and tabs 1 onward white. Every tab must carry
        // an icon, because getIcon's result is used without a null check.
        if (TextScaler.resolveThemeMode(context, AppState.theme) == 1) {
            // The first colour is for unselected tabs and the second for the selected tab.
            tabLayout.setTabTextColors(getResources().getColor(R.color.colorWhite), getResources().getColor(R.color.colorAccent_dark));

            TabLayout.Tab tab = tabLayout.getTabAt(0);
            Drawable icon = tab.getIcon();

            icon.setColorFilter(getResources().getColor(R.color.colorAccent_dark), PorterDuff.Mode.SRC_IN);

            // The loop starts at 1 because tab 0 was tinted as selected just above.
            for (int i = 1; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab otherTab = tabLayout.getTabAt(i);
                Drawable otherIcon = otherTab.getIcon();
                otherIcon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
            }
        } else {
            tabLayout.setTabTextColors(getResources().getColor(R.color.colorWhite), getResources().getColor(R.color.colorAccent_light));

            TabLayout.Tab tab = tabLayout.getTabAt(0);
            Drawable icon = tab.getIcon();

            icon.setColorFilter(getResources().getColor(R.color.colorAccent_light), PorterDuff.Mode.SRC_IN);

            for (int i = 1; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab otherTab = tabLayout.getTabAt(i);
                Drawable otherIcon = otherTab.getIcon();
                otherIcon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);

            }
        }
        // onTabSelected gives a tab's icon the accent colour for the current mode, and
        // onTabUnselected resets it to white. Between them they keep the initial tinting up to date.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The theme mode is read again at each selection instead of being kept from
                // onCreate.
                if (TextScaler.resolveThemeMode(context, AppState.theme) == 1) {
                    Drawable icon = tab.getIcon();
                    icon.setColorFilter(getResources().getColor(R.color.colorAccent_dark), PorterDuff.Mode.SRC_IN);
                } else {
                    Drawable icon = tab.getIcon();
                    icon.setColorFilter(getResources().getColor(R.color.colorAccent_light), PorterDuff.Mode.SRC_IN);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Drawable icon = tab.getIcon();
                icon.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
            }
        });

        // The tab indicator is rescaled only when useTextScaler is 1.
        if (TextScaler.useTextScaler == 1) {
            new TextScaler().applyTabIndicatorScale(tabLayout);

        }
    }

    @Override
    protected void onPause() {
        // Finishing on pause means that leaving the screen in any way closes it, and it is built
        // from scratch when opened again.
        super.onPause();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }


    /**
     * Page 1 shows cause codes as an expandable list of root categories, and each category opens
     * to its child codes.
     */
    public static class CauseCodesTabFragment extends Fragment {

        ExpandableListView lvCategories;
        Activity_Support_CauseCodesList.CauseCodesAdapter adapterCC;
        List<CodeEntry> listDataHeader;
        HashMap<CodeEntry, List<CodeEntry>> listDataChild;
        /**
         * Set by the constructor and used both for the repository and for the adapter.
         */
        Activity activity;

        public CauseCodesTabFragment(Activity mActivity) {
            this.activity = mActivity;
        }

        /**
         * Fills listDataHeader and listDataChild from the repository and keeps only roots that
         * have at least one child. For example, root A with children A1 and A2 and root B with
         * none give headers [A] and the map {A: [A1, A2]}, and B does not appear. Both collections
         * are recreated on each call, so a later call replaces them instead of adding to them.
         */
        private void loadCauseCodes() {
            OctopusRepository repository = new OctopusRepository(activity);

            List<CodeEntry> allRootCategories = repository.getRootCauseCodes();

            listDataHeader = new ArrayList<>();
            listDataChild = new HashMap<>();

            for (CodeEntry rootItem : allRootCategories) {
                // Children are looked up by the root's ref and copied into a new list held by this
                // fragment.
                List<CodeEntry> thisRootsChilds = new ArrayList<>(repository.getCauseCodesByParent(rootItem.ref));
                if (thisRootsChilds.size() > 0) {
                    listDataHeader.add(rootItem);
                    listDataChild.put(rootItem, thisRootsChilds);
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_books, container, false);

            RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recycler);
            // This page uses the expandable list, so the shared layout's recycler is hidden.
            rv.setVisibility(View.GONE);

            lvCategories = (ExpandableListView) rootView.findViewById(R.id.lvCauseCodes);
            // A null group indicator removes the default expand arrow from group rows.
            lvCategories.setGroupIndicator(null);

            // Must run before the adapter is built, because the adapter receives the lists this
            // call creates.
            loadCauseCodes();

            adapterCC = new Activity_Support_CauseCodesList.CauseCodesAdapter(activity, listDataHeader, listDataChild);

            lvCategories.setAdapter(adapterCC);

            return rootView;

        }
    }

    /**
     * Page 3 lists hashtags in a RecyclerView, with the adapter's showClient flag switched on.
     */
    public static class HashtagListFragment extends Fragment {

        Context context;
        HashtagAdapter tagAdapter;

        public HashtagListFragment(Context context) { this.context = context; }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_books, container, false);
            ExpandableListView lv = (ExpandableListView) rootView.findViewById(R.id.lvCauseCodes);
            // This page uses the recycler, so the expandable list is hidden.
            lv.setVisibility(View.GONE);

            tagAdapter = new HashtagAdapter();
            tagAdapter.showClient = true;

            RecyclerView rv = rootView.findViewById(R.id.recycler);

            // The cast relies on the recycler's default animator being a SimpleItemAnimator.
            // Turning change animations off stops a changed item from being animated as a
            // cross-fade.
            RecyclerView.ItemAnimator itemAnimator = rv.getItemAnimator();
            ((SimpleItemAnimator) itemAnimator)
                    .setSupportsChangeAnimations(false);

            rv.setLayoutManager(TextScaler.createLayoutManager(false));
            rv.setAdapter(tagAdapter);


            // The adapter's old list is cleared and then replaced by the repository's result. The
            // adapter is notified after the swap, so it rebinds from the new list.
            tagAdapter.tags.clear();
            tagAdapter.tags = new OctopusRepository(context).searchBooksHashtags("", "");
            tagAdapter.notifyDataSetChanged();

            return rootView;
        }
    }

    /**
     * Page 4 shows spare income entries, read once and handed to the adapter's constructor.
     */
    public static class SpareIncomeListFragment extends Fragment {

        Context context;
        SpareIncomeAdapter spareIncomeAdapter;

        public SpareIncomeListFragment(Context context) { this.context = context; }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_books, container, false);
            ExpandableListView lv = (ExpandableListView) rootView.findViewById(R.id.lvCauseCodes);
            lv.setVisibility(View.GONE);

            // The list is read while the view is being created, so it shows the database as it was
            // when the page was built.
            spareIncomeAdapter = new SpareIncomeAdapter(new OctopusRepository(context).getAllSpareIncome());
            RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recycler);

            RecyclerView.ItemAnimator itemAnimator = rv.getItemAnimator();
            ((SimpleItemAnimator) itemAnimator)
                    .setSupportsChangeAnimations(false);

            rv.setLayoutManager(TextScaler.createLayoutManager(true));
            rv.setAdapter(spareIncomeAdapter);


            return rootView;
        }
    }

    /**
     * Pages 0 and 2 use this code list in a RecyclerView, and showCompleteCodes chooses which
     * codes are read.
     */
    public static class CodeListFragment extends Fragment {

        Context context;
        boolean showCompleteCodes;
        WorkTypeAdapter wtAdapter;
        /**
         * Starts empty and is handed to the adapter first. loadItems later replaces both this
         * field and the adapter's list with the loaded one.
         */
        List<CodeEntry> workTypes = new ArrayList<>();

        public CodeListFragment(Context context, boolean showCompleteCodes) {
            this.context = context;
            this.showCompleteCodes = showCompleteCodes;
        }

        /**
         * When showCompleteCodes is false this loads job type codes, and when it is true it loads
         * complete codes. It writes into wtAdapter, so it must run only after onCreateView has
         * created the adapter.
         */
        private void loadItems() {
            if (!showCompleteCodes) {
                workTypes = new OctopusRepository(context).getJobTypeCodes();

            } else {
                workTypes = new OctopusRepository(context).getCompleteCodes();
            }
            wtAdapter.workTypes = workTypes;
            wtAdapter.notifyDataSetChanged();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_books, container, false);
            ExpandableListView lv = (ExpandableListView) rootView.findViewById(R.id.lvCauseCodes);
            lv.setVisibility(View.GONE);

            wtAdapter = new WorkTypeAdapter(workTypes, true);
            RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recycler);

            RecyclerView.ItemAnimator itemAnimator = rv.getItemAnimator();
            ((SimpleItemAnimator) itemAnimator)
                    .setSupportsChangeAnimations(false);
            rv.setLayoutManager(TextScaler.createLayoutManager(false));
            rv.setAdapter(wtAdapter);
            // Called last, once wtAdapter exists and is attached, because loadItems writes into
            // it.
            loadItems();

            return rootView;
        }
    }

    /**
     * The pager has five fixed pages. The code list appears twice: page 0 uses showCompleteCodes
     * false and page 2 uses true. Any position outside 0–4 falls back to page 0's list.
     */
    public static class BooksPagerAdapter extends FragmentPagerAdapter {
        public Activity activity;
        public Context context;

        public BooksPagerAdapter(FragmentManager fm) {
            // With this behaviour only the page on screen reaches the resumed state, and the
            // others stop at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // This must match the number of cases handled in getItem.
            return 5;
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls this only when the fragment manager does not yet hold a
            // page's fragment, so each case creates a new fragment.
            switch (position) {
                case 0:
                    return new CodeListFragment(context, false);
                case 1:
                    return new CauseCodesTabFragment(activity);
                case 2:
                    return new CodeListFragment(context, true);
                case 3:
                    return new HashtagListFragment(context);
                case 4:
                    return new SpareIncomeListFragment(context);
                default:
                    return new CodeListFragment(context, false);
            }
        }

        /**
         * configure must be called before any page is created, because getItem passes these fields into
         * the fragments. Until then they are null.
         */
        public BooksPagerAdapter configure(Activity activity, Context context) {
            this.activity = activity;
            this.context = context;
            return this;
        }
    }


}
