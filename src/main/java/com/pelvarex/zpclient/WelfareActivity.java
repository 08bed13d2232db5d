/*
 * Lets the user edit a list of welfare tags and returns them to the caller. Initial tags come from
 * the intent's EXTRA_TEXT string array. A second group shows common tags read from resources.
 * Tapping a common tag appends it to the selected group and hides it from the common group.
 * Deleting a selected tag that is common, or typing one in, moves it back or out of the common
 * group in the same way. The confirm action returns the selected tags, de-duplicated, as RESULT_OK
 * with EXTRA_TEXT.
 */
package com.pelvarex.zpclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

public class WelfareActivity extends UtuiActivity {

    private TagGroup mWelfareTagGroup;
    private TagGroup mCommonWelfareTagGroup;
    private String[] commonWelfares;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welfare);

        Intent intent = getIntent();

        mWelfareTagGroup = (TagGroup) findViewById(R.id.welfareTagGroup);
        mCommonWelfareTagGroup = (TagGroup) findViewById(R.id.commonWelfareTagGroup);

        // Null when the caller passed no array, in which case the selected group is left as the
        // layout sets it.
        String[] welfares = intent.getStringArrayExtra(Intent.EXTRA_TEXT);
        if (welfares != null) {
            mWelfareTagGroup.setTags(welfares);
        }
        mCommonWelfareTagGroup.setTags(getCommonWelfares());
        mWelfareTagGroup.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {
                // A typed tag equal to a common one is taken out of the common group, just as if
                // it had been tapped there.
                if (Arrays.asList(WelfareActivity.this.getCommonWelfares()).contains(tag)) {
                    selectCommonWelfare(tag);
                }
            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {
                if (Arrays.asList(WelfareActivity.this.getCommonWelfares()).contains(tag)) {
                    unselectCommonWelfare(tag);
                }
            }
        });
        mCommonWelfareTagGroup.setOnTagClickListener(new me.gujun.android.taggroup.TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and
                // add would throw on it.
                List<String> tags = new ArrayList<String>(Arrays.asList(mWelfareTagGroup.getTags()));
                tags.add(tag);
                mWelfareTagGroup.setTags(tags);
                selectCommonWelfare(tag);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_welfare, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result;
        int id = item.getItemId();
        switch (id) {
        case R.id.action_confirm:

            Intent resultIntent = new Intent();
            String[] tags = mWelfareTagGroup.getTags();
            // LinkedHashSet keeps the first occurrence of each tag in order, so ["A","B","A"] is
            // returned as ["A","B"].
            LinkedHashSet<String> set = new LinkedHashSet<String>(Arrays.asList(tags));
            resultIntent.putExtra(Intent.EXTRA_TEXT, set.toArray(new String[set.size()]));
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    /**
     * The common tags, read once from the resources.
     */
    private String[] getCommonWelfares() {
        // Read from resources on first use, then reused by every later lookup.
        if (commonWelfares == null) {
            commonWelfares = getResources().getStringArray(R.array.common_welfares);
        }
        return commonWelfares;
    }

    private void selectCommonWelfare(String tag) {
        // List.remove(Object) drops only the first matching tag, and does nothing if the tag is
        // absent.
        List<String> list = new ArrayList<String>(Arrays.asList(mCommonWelfareTagGroup.getTags()));
        list.remove(tag);
        mCommonWelfareTagGroup.setTags(list);
    }

    private void unselectCommonWelfare(String tag) {
        // The set stops a tag from appearing twice in the common group. With [X,Y], unselecting Z
        // gives [X,Y,Z], while unselecting X leaves [X,Y].
        LinkedHashSet<String> set = new LinkedHashSet<String>(Arrays.asList(mCommonWelfareTagGroup.getTags()));
        set.add(tag);
        mCommonWelfareTagGroup.setTags(set.toArray(new String[set.size()]));
    }
}
