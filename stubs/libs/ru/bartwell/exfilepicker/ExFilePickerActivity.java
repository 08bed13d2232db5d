/*
 * mDirectory holds the folder on show and links the parts. open refills the adapter from that
 * folder, skipping names that start with "." and placing folders before files, each group sorted
 * case-insensitively. The item listener opens a row ending in "/" under mDirectory or passes a
 * file to choose, which returns the folder path with a trailing "/" and that one name.
 * onBackPressed goes to the parent until mDirectory is mRoot or has no parent. Extensions are
 * compared in lower case with the text after a file's last dot.
 */
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for ExFilePicker 1.x's ru.bartwell.exfilepicker.ExFilePickerActivity, single-choice
 * file picking as FileUtil starts it: the library is not served. It opens on the external storage
 * folder and lists its sub-folders (names ending in "/", tap to open, back to go up) and the files
 * whose extension is in the "FilterListed" extra (String[]; all files without it). Tapping a file
 * returns RESULT_OK with an ExFilePickerParcelObject under that class's canonical name; back at the
 * first folder, or the cancel button the "EnableCancelButton" extra adds, returns RESULT_CANCELED.
 * Its views are built in code; it has no new-folder or sort buttons to disable.
 */
public class ExFilePickerActivity extends Activity {

    private File mRoot;
    private File mDirectory;
    private List<String> mExtensions;
    private TextView mPathView;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Serializable filter = intent.getSerializableExtra("FilterListed");
        if (filter instanceof String[]) {
            mExtensions = new ArrayList<String>();
            for (String extension : (String[]) filter) {
                mExtensions.add(extension.toLowerCase(Locale.ROOT));
            }
        }

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        mPathView = new TextView(this);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        mPathView.setPadding(padding, padding, padding, padding);
        content.addView(mPathView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mAdapter.getItem(position);
                if (name.endsWith("/")) {
                    open(new File(mDirectory, name.substring(0, name.length() - 1)));
                } else {
                    choose(name);
                }
            }
        });
        content.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        if (intent.getBooleanExtra("EnableCancelButton", false)) {
            Button cancel = new Button(this);
            cancel.setText(android.R.string.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            content.addView(cancel, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        setContentView(content);

        mRoot = Environment.getExternalStorageDirectory();
        open(mRoot);
    }

    private void open(File directory) {
        mDirectory = directory;
        mPathView.setText(directory.getAbsolutePath());
        List<String> folders = new ArrayList<String>();
        List<String> files = new ArrayList<String>();
        File[] entries = directory.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                String name = entry.getName();
                if (name.startsWith(".")) {
                    continue;
                }
                if (entry.isDirectory()) {
                    folders.add(name + "/");
                } else if (matches(name)) {
                    files.add(name);
                }
            }
        }
        Comparator<String> byName = new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.compareToIgnoreCase(b);
            }
        };
        Collections.sort(folders, byName);
        Collections.sort(files, byName);
        mAdapter.clear();
        mAdapter.addAll(folders);
        mAdapter.addAll(files);
        mAdapter.notifyDataSetChanged();
    }

    private boolean matches(String name) {
        if (mExtensions == null) {
            return true;
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && mExtensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private void choose(String name) {
        String path = mDirectory.getAbsolutePath();
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        ExFilePickerParcelObject object = new ExFilePickerParcelObject(path,
                new ArrayList<String>(Arrays.asList(name)), 1);
        Intent data = new Intent();
        data.putExtra(ExFilePickerParcelObject.class.getCanonicalName(), object);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mDirectory != null && !mDirectory.equals(mRoot) && mDirectory.getParentFile() != null) {
            open(mDirectory.getParentFile());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
