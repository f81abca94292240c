/*
 * Shows the server's search results for the intent's query as a two-line list and opens a tapped
 * book's action. onCreate binds the adapter to two parallel lists, then fetches the search URL off
 * the main thread. showBooks runs on the main thread, fills both lists in step and refreshes the
 * adapter and the empty view. A tap's list position indexes straight into the books, so the two
 * lists must grow together.
 */
package com.valletix.jalrorix.book;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.BookItem;
import com.calroza.booksapp.util.AppConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Book search, opened with a "query" (a scanned ISBN): lists the server's matching books by name and
 * subtitle, and a tap opens the book's page. "booktype" and "type" go to the server as they come.
 */
public class SearchActivity extends BaseActivity {
    /**
     * Index-aligned with rows: entry i of rows is the row shown for books entry i, which the click
     * listener relies on.
     */
    private final List<BookItem> books = new ArrayList<>();
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_search);
        // The from-keys "name" and "subtitle" must match the map keys that showBooks writes. The
        // adapter reads rows directly, so appending to rows and notifying is enough.
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "subtitle"}, new int[]{android.R.id.text1, android.R.id.text2});
        ListView list = findViewById(R.id.list_view);
        list.setAdapter(adapter);
        // The clicked position is used as an index into books, valid only while books and rows
        // stay in step.
        list.setOnItemClickListener((parent, view, position, id) -> handleAction(books.get(position).action));
        Intent intent = getIntent();
        // Uri.encode escapes the query, so "978 0" goes out as "978%200". A missing booktype or
        // type is sent as 0.
        String url = AppConfig.getBaseUrl() + "/api/search?query=" + Uri.encode(intent.getStringExtra("query"))
                + "&booktype=" + intent.getIntExtra("booktype", 0) + "&type=" + intent.getIntExtra("type", 0);
        // The request runs on an IO thread and its result is delivered on the main thread, since
        // showBooks touches views. Errors are only logged and leave the list unchanged.
        compositeDisposable.add(ApiHandler.getBaseApi().commonJsonGet(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showBooks, e -> Logger.e(e, e.toString())));
    }

    private void showBooks(JsonObject response) {
        // Any retcode other than "SUCC" shows the server's description as a toast and leaves the
        // list as it was.
        if (!"SUCC".equals(response.get("retcode").getAsString())) {
            toast(response.get("description").getAsString());
            return;
        }
        List<BookItem> found = new Gson().fromJson(response.getAsJsonObject("data").get("list"), new TypeToken<List<BookItem>>() {}.getType());
        // Results are appended, so a second response adds to the rows rather than replacing them.
        for (BookItem book : found) {
            Map<String, String> row = new HashMap<>();
            row.put("name", book.product_name);
            row.put("subtitle", book.product_subtitle);
            rows.add(row);
            books.add(book);
        }
        adapter.notifyDataSetChanged();
        // The empty view shows only when no book has been added at all.
        findViewById(R.id.tv_empty).setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
