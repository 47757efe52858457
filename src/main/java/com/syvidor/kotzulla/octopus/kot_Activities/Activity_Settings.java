package com.syvidor.kotzulla.octopus.kot_Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.Fragment_Activity_Settings_Options;
import com.syvidor.kotzulla.octopus.kot_UI.Fragments.Fragment_Activity_Settings_Params;

/**
 * Settings: the parameters page (info, server, PIN) and the options page (preferences).
 */
public class Activity_Settings extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.start_menu_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager pager = findViewById(R.id.settings_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new Fragment_Activity_Settings_Params() : new Fragment_Activity_Settings_Options();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.start_tab_params : R.string.start_tab_options);
            }
        });
        ((TabLayout) findViewById(R.id.settings_tabs)).setupWithViewPager(pager);
    }
}
