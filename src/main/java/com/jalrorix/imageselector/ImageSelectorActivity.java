/*
 * Lists, by file name, every JPEG and PNG found by a recursive walk of external storage, in a
 * multiple-choice ListView with a done button above it. The images list and the ListView share
 * indexes, so a checked position maps straight to a file. Pressing the button turns the checked
 * files into Result objects, returns them as the activity result, posts them on EventBus as well,
 * then finishes.
 */
package com.jalrorix.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrorix.commonlib.event.ImageSelectResultEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images among the device's pictures (the image files of its storage), at most "max_select_count";
 * 完成 gives them back as a list of Result under "result_list" and posts them as the ImageSelectResultEvent
 * of the caller's "request_code".
 */
public class ImageSelectorActivity extends Activity {
    private final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is built only after the whole walk, in the order the walk found the files.
        findImages(Environment.getExternalStorageDirectory());
        List<String> names = new ArrayList<>();
        for (File image : images) {
            names.add(image.getName());
        }
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> choose(list.getCheckedItemPositions()));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done);
        layout.addView(list);
        setContentView(layout);
    }

    private void findImages(File dir) {
        File[] files = dir.listFiles();
        // A null from listFiles, as for a folder that cannot be read, counts as an empty folder.
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                findImages(file);
            } else if (file.getName().matches("(?i).*\\.(jpe?g|png)")) {
                images.add(file);
            }
        }
    }

    private void choose(SparseBooleanArray checked) {
        // At most 9 unless the caller passes max_select_count.
        int max = getIntent().getIntExtra("max_select_count", 9);
        ArrayList<Result> results = new ArrayList<>();
        // Checked items are taken in list order and any past the maximum are dropped; with a
        // maximum of 2 and checks at 1, 4 and 7, only 1 and 4 are returned.
        for (int i = 0; i < images.size() && results.size() < max; i++) {
            if (checked.get(i)) {
                Result result = new Result();
                result.path = images.get(i).getAbsolutePath();
                results.add(result);
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("result_list", results));
        // The event carries the same list along with the caller's request_code, which is 0 if none
        // was given.
        EventBus.getDefault().post(new ImageSelectResultEvent(results, getIntent().getIntExtra("request_code", 0)));
        finish();
    }

    /**
     * Parcelable so the list can travel in the result Intent; only the absolute path is written
     * and read, in the same order.
     */
    public static class Result implements Parcelable {
        public String path;

        public Result() {
        }

        protected Result(Parcel in) {
            path = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }
}
