/*
 * Lets the user pick a cover frame from a video. The seek bar's range is the video's duration in
 * ms. Each time the user lets go of the bar, ffmpeg extracts the frame at that time into the cover
 * file for objId. A frame that is extracted and decoded is shown, its time is saved with
 * HfxPreferenceUtil and the result is set to OK. The first frame is taken at once when the screen
 * opens.
 */
package com.jalrorix.hfx.ui;

import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.calroza.booksapp.base.BaseActivity;
import com.jalrorix.ffmpeg.FfmpegUtil;
import com.jalrorix.hfx.R;
import com.jalrorix.hfx.utils.HfxFileUtil;
import com.jalrorix.hfx.utils.HfxPreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import butterknife.ButterKnife;

/**
 * Picks a video's cover (extras path, objId): the seek bar runs through the video, and the frame
 * where it stops becomes the work's cover file, its time kept; the result is OK once one is taken.
 */
public class CoverActivity extends BaseActivity {
    SeekBar chooserbar;
    ImageView corverImg;

    private String objId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hfx_activity_cover);
        ButterKnife.bind(this);
        objId = getIntent().getStringExtra("objId");
        // The player is used only to read the duration and is released straight after; if reading
        // fails the bar keeps its default max.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(getIntent().getStringExtra("path"));
            player.prepare();
            chooserbar.setMax(player.getDuration());
        } catch (IOException e) {
            toast("视频读取失败");
        } finally {
            player.release();
        }
        chooserbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                takeFrame(seekBar.getProgress());
            }
        });
        // Gives the screen a preview and a cover file before the user touches the bar.
        takeFrame(0);
    }

    private void takeFrame(int ms) {
        File cover = HfxFileUtil.getCoverFile(this, objId);
        // The -ss goes before -i, so ffmpeg seeks the input before decoding; 12345 ms is passed as
        // 12.345, and Locale.ROOT keeps the decimal separator a point.
        int result = new FfmpegUtil().ffmpegRun(new String[]{"ffmpeg", "-ss", String.format(Locale.ROOT, "%.3f", ms / 1000.0),
                "-i", getIntent().getStringExtra("path"), "-frames:v", "1", "-y", cover.getAbsolutePath()});
        if (result != 0) {
            toast("获取视频封面失败,请重新选择!");
            return;
        }
        // The time and the OK result are recorded only after both the extraction and the decode
        // succeed.
        try (FileInputStream in = new FileInputStream(cover)) {
            corverImg.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            toast("获取视频封面失败,请重新选择!");
            return;
        }
        HfxPreferenceUtil.saveVideoCoverTime(this, objId, ms);
        setResult(RESULT_OK);
    }
}
