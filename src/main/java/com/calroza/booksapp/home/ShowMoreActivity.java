/*
 * Loads one server list and shows it with a row delegate chosen by the intent's "type" extra.
 * onCreate picks the delegate and the Gson target type together, so the JSON list is parsed into
 * the same class the adapter has registered. The request runs on the io scheduler, and showList
 * fills the shared items on the main thread. Delete events then remove the matching row by the
 * server's index, and onDestroy disposes the requests the row adapters hold.
 */
package com.calroza.booksapp.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.BookItem;
import com.calroza.booksapp.model.ItemIndex;
import com.calroza.booksapp.model.ItemPosition;
import com.calroza.booksapp.model.ReadingItem;
import com.calroza.booksapp.model.VoiceItem;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.util.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Type;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * A section's full list, opened with its "title", "type" and "action" url: readings, dubbing works
 * or books. A deleted reading or work leaves the list.
 */
public class ShowMoreActivity extends BaseActivity {
    /**
     * The adapter's backing list: it is changed in place and the adapter told, never swapped for a
     * new list.
     */
    private final Items items = new Items();
    private MultiTypeAdapter adapter;
    private MyReadingAdapter readingAdapter;
    private MyVoiceAdapter voiceAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        adapter = new MultiTypeAdapter(items);
        Type type;
        String listType = getIntent().getStringExtra("type");
        // "myreading" gives ReadingItem rows, "mydubbing" VoiceItem rows, and any other value,
        // null included, BookItem rows.
        if ("myreading".equals(listType)) {
            readingAdapter = new MyReadingAdapter(this);
            adapter.register(ReadingItem.class, readingAdapter);
            type = new TypeToken<List<ReadingItem>>() {}.getType();
        } else if ("mydubbing".equals(listType)) {
            voiceAdapter = new MyVoiceAdapter(this);
            adapter.register(VoiceItem.class, voiceAdapter);
            type = new TypeToken<List<VoiceItem>>() {}.getType();
        } else {
            adapter.register(BookItem.class, new MoreBookDelegate(this));
            type = new TypeToken<List<BookItem>>() {}.getType();
        }
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        String url = getIntent().getStringExtra("action");
        // With no action url nothing is requested and the list stays empty.
        if (!TextUtils.isEmpty(url)) {
            // Added to compositeDisposable so BaseActivity.onDestroy cancels it and a late reply
            // never reaches a closed screen. Failures are only logged.
            compositeDisposable.add(ApiHandler.getBaseApi().commonJsonGet(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> showList(response, type), e -> Logger.e(e, e.toString())));
        }
    }

    private void showList(JsonObject response, Type type) {
        // Any retcode other than "SUCC" shows the server's description and keeps the rows already
        // shown.
        if (!"SUCC".equals(response.get("retcode").getAsString())) {
            toast(response.get("description").getAsString());
            return;
        }
        List<?> list = new Gson().fromJson(response.getAsJsonObject("data").get("list"), type);
        // Each successful reply replaces the whole list rather than appending to it.
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadingDeleted(ItemIndex event) {
        removeRow(event.getIndex());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubbingDeleted(ItemPosition event) {
        removeRow(event.getIndex());
    }

    /** Removes the reading or dubbing work whose index the server gave. */
    private void removeRow(int index) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            // Matches on the server's index field, not the row position. Example: rows with
            // indexes 7, 9 and 12 and an event for 9 remove position 1 and notify position 1. A
            // row that is not a ReadingItem is read as a VoiceItem.
            int itemIndex = item instanceof ReadingItem ? ((ReadingItem) item).index : ((VoiceItem) item).index;
            if (itemIndex == index) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
                // Only the first match is removed.
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The adapters keep their delete requests; they end with this screen.
        if (readingAdapter != null) {
            // These requests live in the adapters' own disposables, which BaseActivity.onDestroy
            // does not reach.
            readingAdapter.disposables.dispose();
        }
        if (voiceAdapter != null) {
            voiceAdapter.disposables.dispose();
        }
        super.onDestroy();
    }
}
