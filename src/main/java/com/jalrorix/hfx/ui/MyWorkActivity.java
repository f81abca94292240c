package com.jalrorix.hfx.ui;

import android.content.Context;
import android.content.Intent;

import com.calroza.booksapp.base.BaseActivity;

/**
 * The user's recorded works of a type.
 */
public class MyWorkActivity extends BaseActivity {

    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, MyWorkActivity.class).putExtra("type", type));
    }
}
