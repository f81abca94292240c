/*
 * Lists the user's works of the type given to start (1 when the extra is missing), fetched once
 * from the my_work endpoint into a RecyclerView whose adapter reads the works list. The response
 * is handled on the main thread. A retcode other than SUCC shows the server's description and
 * leaves the list empty. Tapping an item opens it: works with a video_url play through the base
 * activity's video player, and the others open HfxPlayAudioActivity by route with url, title and
 * cover.
 */
package com.jalrorix.hfx.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.util.AppConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.tools.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's recorded works of a type (1 audio, 2 video), newest first; a tap plays one.
 */
public class MyWorkActivity extends BaseActivity {
    /**
     * Filled only by the request in onCreate; the adapter indexes into it directly, so it changes
     * on the main thread, just before notifyDataSetChanged.
     */
    private final List<JsonObject> works = new ArrayList<>();
    /**
     * Kept so the request can be disposed if the screen closes before the answer arrives.
     */
    private Disposable loading;

    /**
     * type goes into the query string unchanged and selects which works the server returns.
     */
    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, MyWorkActivity.class).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.tv_title)).setText("我的作品");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // A bare anonymous holder is enough because each bind looks up its views with
                // findViewById.
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.hfx_item_work, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                JsonObject work = works.get(position);
                GlideUtil.loadImage(MyWorkActivity.this, work.get("cover_url").getAsString(), (ImageView) holder.itemView.findViewById(R.id.work_cover));
                ((TextView) holder.itemView.findViewById(R.id.work_title)).setText(work.get("title").getAsString());
                ((TextView) holder.itemView.findViewById(R.id.work_time)).setText(work.get("time").getAsString());
                // The lambda captures this item's JsonObject, so a tap opens the work bound at
                // that moment.
                holder.itemView.setOnClickListener(v -> open(work));
            }

            @Override
            public int getItemCount() {
                return works.size();
            }
        });
        loading = ApiHandler.getBaseApi().commonJsonGet(AppConfig.getBaseUrl() + "/api/hfx/my_work?type=" + getIntent().getIntExtra("type", 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    if (!"SUCC".equals(json.get("retcode").getAsString())) {
                        toast(json.get("description").getAsString());
                        return;
                    }
                    // Expects data.list to be an array of objects with cover_url, title and time;
                    // they are added in the server's order.
                    for (JsonElement work : json.getAsJsonObject("data").getAsJsonArray("list")) {
                        works.add(work.getAsJsonObject());
                    }
                    if (works.isEmpty()) {
                        toast("还没有作品");
                    }
                    list.getAdapter().notifyDataSetChanged();
                }, e -> toast("网络错误，请稍后重试"));
    }

    private void open(JsonObject work) {
        String title = work.get("title").getAsString();
        // Whether video_url is present, not the type extra, decides between video and audio
        // playback.
        if (work.has("video_url")) {
            onVideoPlay(work.get("video_url").getAsString(), title, true, 0, 0, 0, 0, null, null, null);
        } else {
            ARouter.getInstance().build("/hfx/hfxPlayAudio").withString("url", work.get("audio_url").getAsString())
                    .withString("title", title).withString("cover", work.get("cover_url").getAsString()).navigation(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loading != null) {
            loading.dispose();
        }
    }
}
