package com.syvidor.kotzulla.octopus.kot_Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.kotzulla.octopus.R;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.CodeEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picker for cause codes not yet used by the caller ("usedcauses"), grouped under their parent
 * codes. The chosen code goes back under "Code", its parent's text under "Parent", with result
 * code 2.
 */
public class Activity_Support_CauseCodesList extends AppCompatActivity {

    List<CodeEntry> groups = new ArrayList<>();
    HashMap<CodeEntry, List<CodeEntry>> children = new HashMap<>();

    // Root codes with at least one unused child become groups
    private void loadCauseCodes() {
        List<String> usedCauses = getIntent().getStringArrayListExtra("usedcauses");
        OctopusRepository repository = new OctopusRepository(this);
        for (CodeEntry root : repository.getRootCauseCodes()) {
            List<CodeEntry> unused = new ArrayList<>();
            for (CodeEntry child : repository.getCauseCodesByParent(root.ref))
                if (usedCauses == null || !usedCauses.contains(child.getCode()))
                    unused.add(child);
            if (unused.size() > 0) {
                groups.add(root);
                children.put(root, unused);
            }
        }
    }

    public void returnSelectedCode(String code, String parent) {
        Intent intent = new Intent();
        intent.putExtra("Code", code);
        intent.putExtra("Parent", parent);
        setResult(2, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TextScaler().applyThemeToActivity(this);
        setContentView(R.layout.activity_support_cause_codes_list);
        TextScaler.applyTextViewScale((TextView) findViewById(R.id.causecodes_title), false);

        loadCauseCodes();
        ExpandableListView listView = findViewById(R.id.lvCauseCodes);
        listView.setGroupIndicator(null);
        listView.setAdapter(new CauseCodesAdapter(this, groups, children));
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                CodeEntry group = groups.get(groupPosition);
                returnSelectedCode(children.get(group).get(childPosition).getCode(), group.getText());
                return true;
            }
        });
    }

    /**
     * Cause codes as an expandable list: each parent code is a group holding its child codes. Also
     * used read-only by Activity_Books.
     */
    public static class CauseCodesAdapter extends BaseExpandableListAdapter {
        private Activity activity;
        private List<CodeEntry> groups;
        private HashMap<CodeEntry, List<CodeEntry>> children;

        public CauseCodesAdapter(Activity activity, List<CodeEntry> groups, HashMap<CodeEntry, List<CodeEntry>> children) {
            this.activity = activity;
            this.groups = groups;
            this.children = children;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return children.get(groups.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children.get(groups.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Text scaling is applied once, when the row is created
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_group_causecodes, parent, false);
                TextScaler.applyTextViewScale((TextView) convertView.findViewById(R.id.causecode_group_text), true);
            }
            TextView title = convertView.findViewById(R.id.causecode_group_text);
            title.setText(groups.get(groupPosition).getText());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_causecodes, parent, false);
                TextScaler.applyTextViewScale((TextView) convertView.findViewById(R.id.causecode_code), true);
                TextScaler.applyTextViewScale((TextView) convertView.findViewById(R.id.causecode_text), true);
            }
            CodeEntry child = (CodeEntry) getChild(groupPosition, childPosition);
            ((TextView) convertView.findViewById(R.id.causecode_code)).setText(child.getCode());
            ((TextView) convertView.findViewById(R.id.causecode_text)).setText(child.getText());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
