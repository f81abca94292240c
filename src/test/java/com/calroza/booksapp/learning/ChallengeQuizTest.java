/*
 * Runs a lesson's challenge quiz from the home screen through to the report screen. RxJava's
 * computation scheduler is replaced by a TestScheduler, so the countdown moves only when the test
 * advances it, and every MediaPlayer data source is recorded. Helpers reach into the fragment by
 * reflection for its soundPool and pages list, and count the visible views with a given id on one
 * page by a breadth-first walk. Image options are picked by their is_correct flag, so the tests do
 * not depend on option order. setUp must run before any activity starts, and close resets the
 * plugins so later tests get real schedulers.
 */
package com.calroza.booksapp.learning;

import android.media.SoundPool;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calroza.booksapp.AppHost;
import com.calroza.booksapp.R;
import com.calroza.booksapp.home.MainActivity;
import com.calroza.booksapp.home.VoiceShareActivity;
import com.calroza.booksapp.model.ExerciseOption;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The challenge quiz of a lesson's card: answered right, answered wrong and ended by its countdown,
 * each to the server's report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ChallengeQuizTest {
    private final AppHost host = new AppHost();
    /**
     * Virtual time for the quiz timer. Nothing on the computation scheduler runs until
     * triggerActions or advanceTimeBy is called.
     */
    private final TestScheduler clock = new TestScheduler();
    // the sounds that the players were given
    private final List<String> played = new ArrayList<>();

    @Before
    public void setUp() {
        // Every request for the computation scheduler gets this same TestScheduler.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Reads the private dataSource field of each source. The returned MediaInfo gives
            // every sound a 500 ms duration and no preparation delay.
            played.add(ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    @After
    public void close() {
        host.close();
        RxJavaPlugins.reset();
    }

    /** Opens a quiz card of a bought lesson whose study is done (the quiz's unlock). */
    private void quiz(String card) throws Exception {
        host.buy("101");
        // Progress 3 under the lesson's logged-out key marks the study done, which unlocks the
        // quiz cards.
        PreferenceUtil.setSharePref(RuntimeEnvironment.getApplication(), "-1_1011_progress", 3);
        host.start(MainActivity.class);
        host.click("update_btn");
        host.click("space2");
        host.click("Fox Finds a Hat 9/12");
        host.click(card);
        // Runs the tasks already due on the virtual clock without moving time, then settles the
        // looper so the quiz's first page is shown.
        clock.triggerActions();
        host.settle();
    }

    private ExerciseChallengeFragment fragment() {
        // Relies on the quiz fragment being the first fragment of the current activity.
        return (ExerciseChallengeFragment) ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments().get(0);
    }

    /** Clicks the image option that is right (or the first wrong one) of the exercise shown. */
    private void pickImage(int exercise, boolean right) {
        List<ExerciseOption> options = ((ExerciseChallengeActivity) host.current()).getChallenge().data.exercises.get(exercise).options;
        for (int i = 0; i < options.size(); i++) {
            // The index i is the option's position among the layout_option views. If no option
            // matches, nothing is clicked.
            if (options.get(i).is_correct == right) {
                host.click("layout_option", i);
                return;
            }
        }
    }

    private boolean soundPlayed(int sound) {
        return shadowOf((SoundPool) ReflectionHelpers.getField(fragment(), "soundPool")).wasResourcePlayed(sound);
    }

    /** A page of the quiz: page 2i + 1 is exercise i. */
    private View page(int page) {
        return ((List<View>) ReflectionHelpers.getField(fragment(), "pages")).get(page);
    }

    /** The views with this id shown on a page of the quiz. */
    private int shown(int page, int id) {
        // Children are appended to the same list while it is being walked, so the loop reaches
        // every descendant of the page in breadth-first order.
        List<View> views = new ArrayList<>(Arrays.asList(page(page)));
        int count = 0;
        for (int i = 0; i < views.size(); i++) {
            // A view counts only when its own id matches and it is itself VISIBLE. The visibility
            // of its parents is not checked.
            count += views.get(i).getId() == id && views.get(i).getVisibility() == View.VISIBLE ? 1 : 0;
            for (int j = 0; views.get(i) instanceof ViewGroup && j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
                views.add(((ViewGroup) views.get(i)).getChildAt(j));
            }
        }
        return count;
    }

    private int progress() {
        return ((ProgressBar) host.find("progress", 0)).getProgress();
    }

    @Test
    public void answeredRightTheQuizRunsToItsReport() throws Exception {
        // the voice buttons play the cached copy of a sound first
        File cached = FileUtil.getCachedFile(RuntimeEnvironment.getApplication(), AppHost.serverUrl() + "/media/fox.mp3");
        cached.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/media/fox.mp3").toPath(), cached.toPath());
        quiz("词汇挑战");
        // The countdown starts at 120s, and the first exercise shows only its word.
        assertEquals(Arrays.asList("120s", "fox"), host.texts());
        // The first sound played is the cached file's path, not the server URL.
        assertEquals(Arrays.asList(cached.getPath()), played);
        host.click("iv_voice");
        assertEquals(2, played.size());
        // The first image exercise lays out in two columns, and the third uses three.
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) host.find("recycler_view", 1)).getLayoutManager()).getSpanCount());
        // 16 here and 83 later match 1/6 and 5/6 of the six exercises, truncated to whole
        // percents.
        assertEquals(16, progress());
        pickImage(0, true);
        assertTrue(soundPlayed(R.raw.good_job));
        assertTrue(host.texts().containsAll(Arrays.asList("Who finds the red hat?", "Fox finds a red hat.", "The fox")));
        // The third recorded sound is the page audio of the second exercise.
        assertTrue(played.get(2).endsWith("/media/fox_page2.mp3"));
        host.click("The fox");
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) host.find("recycler_view", 1)).getLayoutManager()).getSpanCount());
        pickImage(2, true);
        assertEquals("The hat is on the tree now.", host.texts().get(1));
        host.click("iv_correct");
        // the words' rows in the data's order: red, Fox, hat, finds, a
        for (int row : new int[]{1, 3, 4, 0, 2}) {
            host.click("tv_text_layout", row);
        }
        assertTrue(host.texts().containsAll(Arrays.asList("Fox finds a red hat.", "下一题")));
        assertEquals(83, progress());
        host.click("tv_submit");
        host.settle();
        host.click("tv_text_layout", 1);
        host.click("tv_text_layout", 0);
        // Five seconds of virtual time become the 用时5秒 on the report.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        host.click("提交");
        host.settle();
        assertEquals(VoiceShareActivity.class, host.current().getClass());
        assertTrue(host.texts().containsAll(Arrays.asList("答对6题，用时5秒", "答题正确  6/6", "100%", "100分", "Fox Finds a Hat")));
        // logged out, its card shows the stars kept on the device
        host.back();
        // A full score leaves three stars on the card.
        assertEquals(3f, ((RatingBar) host.find("rating_item", 0)).getRating(), 0);
    }

    @Test
    public void answeredWrongTheRightAnswersAreShownAndTheReportCountsThem() throws Exception {
        quiz("词汇挑战");
        pickImage(0, false);
        // A wrong pick plays try_again instead of good_job.
        assertTrue(soundPlayed(R.raw.try_again));
        host.click("The whale");
        pickImage(2, false);
        host.click("iv_error");
        // the right answers were marked before the next exercise came
        assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(shown(1, R.id.iv_flag_2), shown(3, R.id.iv_correct_flag),
                shown(5, R.id.iv_flag_2), shown(7, R.id.iv_correct_bg)));
        // a row selected twice is taken out again; a filled word tapped in the sentence frees its row
        host.click("tv_text_layout", 1);
        host.click("tv_text_layout", 1);
        // Five blanks mean that the double tap left no word in the sentence.
        assertTrue(host.texts().contains("____ ____ ____ ____ ____."));
        host.click("tv_text_layout", 0);
        Spanned sentence = (Spanned) ((TextView) host.find("tv_attach", 0)).getText();
        // The first clickable span is the filled word. Clicking it must free row 0.
        sentence.getSpans(0, sentence.length(), ClickableSpan.class)[0].onClick(host.find("tv_attach", 0));
        host.settle();
        assertTrue(!host.find("tv_text_layout", 0).isSelected());
        for (int row = 0; row < 5; row++) {
            host.click("tv_text_layout", row);
        }
        assertTrue(host.find("tv_submit", 0).isEnabled());
        host.click("tv_submit");
        // Page 9 is exercise 4 by the 2i + 1 rule. After a wrong submit, its first foreground span
        // must carry 0xFFF44336.
        sentence = (Spanned) ((TextView) page(9).findViewById(R.id.tv_attach)).getText();
        assertEquals(0xFFF44336, sentence.getSpans(0, sentence.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        host.settle();
        host.click("tv_text_layout", 2);
        host.click("tv_text_layout", 1);
        host.click("提交");
        host.settle();
        // With every answer wrong, the report shows zero of six.
        assertTrue(host.texts().containsAll(Arrays.asList("答题正确  0/6", "0%", "0分")));
    }

    @Test
    public void theCountdownEndsTheQuizAndBlankTypesStayBlank() throws Exception {
        quiz("阅读理解");
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        host.settle();
        // Three seconds off the reading quiz's 30s countdown leaves 27s.
        assertEquals("27s", host.texts().get(0));
        host.click("In the wood");
        // reading, blank filling and picture sorting: the fragment shows nothing of them
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(shown(3, R.id.tv_title), shown(5, R.id.tv_title), shown(7, R.id.tv_title)));
        assertEquals(50, progress());
        // Thirty more seconds exceed the time left, so the countdown ends the quiz. The report
        // shows 30 seconds used and 1 of 4 right, which is 25%.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        host.settle();
        assertEquals(VoiceShareActivity.class, host.current().getClass());
        assertTrue(host.texts().containsAll(Arrays.asList("答对1题，用时30秒", "答题正确  1/4", "25%")));
    }
}
