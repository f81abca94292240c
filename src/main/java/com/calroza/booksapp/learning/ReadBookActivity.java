/*
 * Shows the current study's picture book from the lesson file stored as "reading" under its item
 * id, with each page's text and read-aloud tracks. Two pagers stay in step: picking a page in the
 * image pager calls showPage, which moves the text pager, and swiping the text pager moves the
 * image pager. One MediaPlayer at a time is held in player: stopAudio releases it before each page
 * change or new track, and the completion listener chains the page's tracks until the list ends.
 */
package com.calroza.booksapp.learning;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.BookModel;
import com.calroza.booksapp.model.ChallengeListResponse;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.view.AutoOrientationImageView;
import com.google.gson.Gson;
import com.jalrorix.commonlib.view.HackyViewPager;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;

/**
 * The reading step: the lesson's picture book that LoadingActivity saved, page by page with its
 * read-aloud tracks and their translation; past the last page the step is done.
 */
public class ReadBookActivity extends BaseActivity implements AutoOrientationImageView.Callback {
    ImageView back;
    ImageView action;
    LinearLayout action_layout;
    TextView action_text;
    View title_bg;
    TextView title;
    View play;
    CheckedTextView trans;
    /**
     * The text pager; imagePager below holds the pictures and decides the current page.
     */
    ViewPager pager;
    HackyViewPager imagePager;
    TextView pagerIndex;
    /**
     * The study's item id, naming both the book's JSON file and its audio files.
     */
    long bookId;
    private ArrayList<BookModel.BookPage> pages;
    /**
     * Null when no track is loaded; playPressed then starts from the first track.
     */
    private MediaPlayer player;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_book);
        ButterKnife.bind(this);
        ChallengeListResponse.Study study = (ChallengeListResponse.Study) StudyManager.getInstance().getCurrentStudy();
        bookId = study.milesson_item_id;
        title.setText(study.text);
        try {
            // Any IOException shows a toast and closes the screen before the pagers get adapters,
            // so nothing below runs.
            String json = FileUtil.FileToString(AppConfig.getLessonFile("reading", bookId), "utf-8");
            pages = new ArrayList<>(new Gson().fromJson(json, BookModel.class).bookpage);
        } catch (IOException e) {
            Logger.e(e, e.toString());
            toast("资源准备异常");
            finish();
            return;
        }
        imagePager.setAdapter(new ReadBookPageAdapter(this, pages));
        pager.setAdapter(new TextPageAdapter());
        // Setting the page already shown does not select it again, so these two listeners do not
        // call each other endlessly.
        imagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                imagePager.setCurrentItem(position);
            }
        });
        // Called by hand because selecting the first page fires no listener.
        showPage(0);
    }

    /** The image pager's last page is blank: reaching it ends the reading. */
    private void showPage(int position) {
        // Every page change stops the old page's audio, because playTrack always reads the tracks
        // of the image pager's current page.
        stopAudio();
        // Example: with 5 pages, positions 0 to 4 show 1/5 to 5/5, and position 5 ends the
        // reading.
        if (position == pages.size()) {
            finishWithResult();
            return;
        }
        pagerIndex.setText((position + 1) + "/" + pages.size());
        pager.setCurrentItem(position);
    }

    private void finishWithResult() {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("link", "reading");
        startActivity(intent);
        finish();
    }

    void backPressed() {
        finish();
    }

    /** The title bar's action skips the rest of the book. */
    void actionPressed() {
        finishWithResult();
    }

    /** Plays the page's tracks one after another, or pauses and resumes them. */
    void playPressed() {
        if (player == null) {
            playTrack(0);
        } else if (player.isPlaying()) {
            player.pause();
            play.setSelected(false);
        } else {
            player.start();
            play.setSelected(true);
        }
    }

    private void playTrack(int index) {
        stopAudio();
        List<BookModel.ReadingTrack> tracks = pages.get(imagePager.getCurrentItem()).track_info;
        // Past the last track stopAudio has already released the player and cleared it, so the
        // button shows paused and the next press starts again from track 0.
        if (index == tracks.size()) {
            return;
        }
        BookModel.ReadingTrack track = tracks.get(index);
        // the copy that LoadingActivity downloaded: the high-quality one when there is one
        String url = TextUtils.isEmpty(track.mp3url_hiq) ? track.mp3url : track.mp3url_hiq;
        // MediaPlayer.create returns null when the file cannot be prepared; the track is then
        // skipped silently and the button stays unselected.
        player = MediaPlayer.create(this, Uri.fromFile(AppConfig.getLessonFile(url, bookId)));
        if (player != null) {
            // Each finished track starts the next one, index + 1.
            player.setOnCompletionListener(mp -> playTrack(index + 1));
            player.start();
            play.setSelected(true);
        }
    }

    private void stopAudio() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Runs even with no player, so the play button always ends up unselected.
        play.setSelected(false);
    }

    /** Shows or hides the translation under each track's text. */
    void transPressed() {
        trans.toggle();
        // Together with POSITION_NONE in getItemPosition, every text page is rebuilt with or
        // without translations.
        pager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onOrientation(boolean landscape) {
        // Called by the picture view to lock the screen to landscape or portrait.
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    /** The texts of the pages, under the pictures. */
    private class TextPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            StringBuilder text = new StringBuilder();
            // Each track gives its text, then its translation when the toggle is checked, each on
            // its own line; trim drops the last newline.
            for (BookModel.ReadingTrack track : pages.get(position).track_info) {
                text.append(track.text).append('\n');
                if (trans.isChecked()) {
                    text.append(track.translation).append('\n');
                }
            }
            TextView textView = new TextView(ReadBookActivity.this);
            textView.setGravity(Gravity.CENTER);
            textView.setText(text.toString().trim());
            container.addView(textView);
            return textView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // every page is made again when the translation is shown or hidden
            return POSITION_NONE;
        }
    }
}
