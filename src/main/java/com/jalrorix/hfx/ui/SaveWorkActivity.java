/*
 * Holds the form that SaveAudioActivity and SaveVideoActivity share; the subclasses provide the
 * layout, the work type, cover picking and the files to upload. onCreate fills the title from the
 * extra and loads the category list into the subtype list; picking an item stores it in category
 * and closes the list. submit checks the title and category, builds the work object and uploads it
 * with files() through WorkUploader. Both network calls are kept in one CompositeDisposable, which
 * onDestroy disposes.
 */
package com.jalrorix.hfx.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.util.AppConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.commonlib.view.CircleImageView;
import com.jalrorix.hfx.R;
import com.jalrorix.hfx.utils.WorkUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * What SaveAudioActivity and SaveVideoActivity share: a work's cover, title, category chosen from
 * the server's list and introduction, submitted to the user's works and, when asked, to the class.
 */
abstract class SaveWorkActivity extends BaseActivity {
    CircleImageView photoView;
    TextView subtypeTv;
    RecyclerView recyclerview;
    EditText titleEt;
    EditText introEt;
    Button submitBtn;
    LinearLayout categoryLayout;
    View blankSubTypeView;
    LinearLayout subTypeLayout;
    CheckBox classCheckBox;
    Button classubmitBtn;
    LinearLayout classLayout;

    /**
     * Set by the subclasses when a cover is chosen; while it is null, files() sends no cover.
     */
    File cover;
    private final List<JsonObject> categories = new ArrayList<>();
    /**
     * The picked category object; its id is sent as category, and submit refuses while it is null.
     */
    private JsonObject category;
    private final CompositeDisposable calls = new CompositeDisposable();

    abstract int layout();

    /** The type of work that the server keeps: 1 audio, 2 video. */
    abstract int type();

    abstract void pickCover();

    /** The work's files by name (audio or video, cover). */
    abstract Map<String, File> files();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        ButterKnife.bind(this);
        titleEt.setText(getIntent().getStringExtra("title"));
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.hfx_item_text, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                JsonObject item = categories.get(position);
                ((TextView) holder.itemView).setText(item.get("name").getAsString());
                holder.itemView.setOnClickListener(v -> {
                    category = item;
                    subtypeTv.setText(item.get("name").getAsString());
                    subTypeLayout.setVisibility(View.GONE);
                });
            }

            @Override
            public int getItemCount() {
                return categories.size();
            }
        });
        // Each item needs a name and an id; the list is filled once, in the server's order.
        calls.add(ApiHandler.getBaseApi().commonJsonGet(AppConfig.getBaseUrl() + "/api/hfx/category")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    for (JsonElement item : json.getAsJsonObject("data").getAsJsonArray("list")) {
                        categories.add(item.getAsJsonObject());
                    }
                    recyclerview.getAdapter().notifyDataSetChanged();
                }, e -> toast("网络错误，请稍后重试")));
    }

    void onClick(View v) {
        int id = v.getId();
        // Either photo id opens the subclass's cover picker.
        if (id == R.id.photo_view || id == R.id.photoView) {
            pickCover();
        } else if (id == R.id.subtypeTv) {
            subTypeLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.blankSubTypeView) {
            subTypeLayout.setVisibility(View.GONE);
        } else if (id == R.id.submitBtn) {
            // The main button follows the checkbox, while the class button submits to the class
            // whatever the checkbox says.
            submit(classCheckBox.isChecked());
        } else if (id == R.id.classubmitBtn) {
            submit(true);
        }
    }

    private void submit(boolean toClass) {
        // The title is trimmed, so one made only of spaces counts as empty.
        String title = titleEt.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            toast("请输入作品标题");
            return;
        }
        if (category == null) {
            toast("请选择分类");
            return;
        }
        JsonObject work = new JsonObject();
        work.addProperty("type", type());
        work.addProperty("title", title);
        work.addProperty("introduce", introEt.getText().toString());
        work.addProperty("category", category.get("id").getAsInt());
        work.addProperty("to_class", toClass);
        // Both buttons stay disabled until the answer arrives; failed turns them back on.
        submitBtn.setEnabled(false);
        classubmitBtn.setEnabled(false);
        // files() is read only at this point, so a cover picked after submitting is not sent.
        calls.add(WorkUploader.commit(this, work, files()).subscribe(result -> {
            JsonObject answer = result.getAsJsonObject();
            if ("SUCC".equals(answer.get("retcode").getAsString())) {
                toast("提交成功");
                // On success the screen closes and the buttons stay disabled.
                finish();
            } else {
                failed(answer.get("description").getAsString());
            }
        }, e -> failed("提交失败，请稍后重试")));
    }

    private void failed(String message) {
        toast(message);
        submitBtn.setEnabled(true);
        classubmitBtn.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels the category request and any upload still running, so their callbacks
        // don't reach a finished activity.
        calls.dispose();
    }
}
