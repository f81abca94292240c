/*
 * Shows six fixed settings rows in the shared list layout, titled from the intent's "title" extra.
 */
package com.calroza.booksapp.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.SettingItem;

import java.util.Arrays;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * The settings screen, opened with its "title": one row per setting type.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // Each SettingItem pairs a label with the numbers 1 to 6, which SettingAdapter gets with
        // the row. The adapter must be registered for SettingItem before the list is attached, or
        // the rows have no binder.
        MultiTypeAdapter adapter = new MultiTypeAdapter(Arrays.asList(
                new SettingItem("清除缓存", 1), new SettingItem("检查更新", 2), new SettingItem("给我们评分", 3),
                new SettingItem("用户协议", 4), new SettingItem("隐私政策", 5), new SettingItem("切换服务器", 6)));
        adapter.register(SettingItem.class, new SettingAdapter(this));
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }
}
