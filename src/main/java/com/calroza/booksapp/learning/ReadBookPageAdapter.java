/*
 * Supplies the pages of a book to a ViewPager. For each page position it inflates an image item,
 * loads that page's file through Glide, and passes the activity to the image view as its callback.
 * The count includes one position past the last page, which gets a bare View. Views are added to
 * the container when instantiated and removed when destroyed, and each view doubles as its own
 * page key.
 */
package com.calroza.booksapp.learning;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calroza.booksapp.R;
import com.calroza.booksapp.model.BookModel.BookPage;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.view.AutoOrientationImageView;
import com.jalrorix.tools.GlideUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReadBookPageAdapter extends PagerAdapter {
    private ReadBookActivity activity;
    private List<BookPage> data;

    public ReadBookPageAdapter(ReadBookActivity activity, ArrayList<BookPage> data) {
        this.activity = activity;
        this.data = data;
    }


    @Override
    public int getCount() {
        // With 5 pages the count is 6: positions 0–4 show images and position 5 is the extra one.
        return data.size() + 1;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        //最后一页是空白
        if (position == data.size()) {
            View marginView = new View(container.getContext());
            container.addView(marginView);
            return marginView;
        }

        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_book_image_item, container, false);

        AutoOrientationImageView image = (AutoOrientationImageView) view.findViewById(R.id.image);

        image.setCallback(activity);

        // The file is resolved from the page's url together with the activity's bookId.
        File path = AppConfig.getLessonFile(data.get(position).page_url, activity.bookId);
        GlideUtil.loadImage(activity, path, image);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view returned by instantiateItem, so the cast holds for both page kinds.
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Valid because instantiateItem returns the same view it added to the container.
        return view == object;
    }

}
