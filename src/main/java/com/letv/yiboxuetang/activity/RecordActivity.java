/*
 * Follows the story's text while the parent records. The text is written to a cache file for
 * LyricLoadHelper, which reports loaded lines and line changes back through the LyricListener
 * callbacks. The recorder's ticks feed elapsed time to the helper, which moves the highlight. The
 * upload runs in one background task: the sound file is sent to the uploader first, and the dub is
 * saved with the returned path only if that upload succeeds.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.lyric.LyricAdapter;
import com.letv.yiboxuetang.lyric.LyricListener;
import com.letv.yiboxuetang.lyric.LyricLoadHelper;
import com.letv.yiboxuetang.lyric.LyricSentence;
import com.letv.yiboxuetang.model.CarlaClassicVo;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.util.VoiceRecorder;
import com.squareup.picasso.Picasso;

import org.droidparts.annotation.inject.InjectView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * "讲一个": shows a story's lines (carlaclassic.lines, "[mm:ss]text" rows) and follows them while the parent records
 * the narration; the recording is uploaded and saved as a dub, so it shows in "我的故事".
 */
public class RecordActivity extends BaseActivity implements LyricListener, View.OnClickListener {

    @InjectView(id = R.id.record_cover)
    private ImageView cover;
    @InjectView(id = R.id.record_lines)
    private ListView lines;
    @InjectView(id = R.id.record_state)
    private TextView state;
    @InjectView(id = R.id.record_btn, click = true)
    private Button recordBtn;
    @InjectView(id = R.id.record_upload, click = true)
    private Button uploadBtn;

    /**
     * Read from the carlaclassic extra, which must be present. Its name, cover, lines and id are
     * all used.
     */
    private CarlaClassicVo story;
    private LyricAdapter lyricAdapter;
    private final LyricLoadHelper lyricHelper = new LyricLoadHelper();
    private VoiceRecorder recorder;
    /**
     * Wall-clock time at the start of recording. Each tick measures elapsed time from it.
     */
    private long startTime;

    /** The recorder's 200 ms ticks: move the highlight to the line due now. */
    private final Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For example, a tick 3.2 s after recording began reports 3200 ms, and the helper
            // moves to the line due at that time.
            lyricHelper.notifyTime(System.currentTimeMillis() - startTime);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        story = (CarlaClassicVo) getIntent().getSerializableExtra("carlaclassic");
        setTitle(story.name);
        if (Tools.isNotEmpty(story.cover)) {
            Picasso.with(this).load(story.cover).into(cover);
        }
        lyricAdapter = new LyricAdapter(this);
        lines.setAdapter(lyricAdapter);
        lyricHelper.setLyricListener(this);
        // The recorder is given tickHandler, so its ticks reach the lyric helper.
        recorder = new VoiceRecorder(tickHandler);
        // The lines are written to a cache file because the helper loads lyrics from a path.
        // Without lines nothing is loaded and the list stays empty.
        if (Tools.isNotEmpty(story.lines)) {
            try {
                File file = new File(getCacheDir(), "lines_" + story.id + ".lrc");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(story.lines.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                lyricHelper.loadLyric(file.getPath());
            } catch (Exception e) {
                // Any write or load failure shows a no-text message instead of closing the screen.
                state.setText("没有故事文字");
            }
        }
    }

    @Override
    public void onLyricLoaded(List<LyricSentence> list, int currentShowLineIndex) {
        lyricAdapter.setLyric(list);
        lyricAdapter.setCurrentSentenceIndex(currentShowLineIndex);
        lyricAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLyricSentenceChanged(int index) {
        lyricAdapter.setCurrentSentenceIndex(index);
        lyricAdapter.notifyDataSetChanged();
        // Scrolls so the highlighted line stays in view.
        lines.smoothScrollToPosition(index);
    }

    @Override
    public void onClick(View v) {
        if (v == recordBtn) {
            if (recorder.isRecording()) {
                // The number returned on stop is shown as KB. Upload is enabled only after a
                // finished recording.
                int kb = recorder.stopRecoding();
                lyricAdapter.abortCountDown();
                state.setText("录音完成(" + kb + "KB)，可以上传");
                recordBtn.setText("重录");
                uploadBtn.setEnabled(true);
            } else {
                // The recording is named by the story id. startTime is set right after the timer
                // starts, so the first ticks measure from about here.
                recorder.startRecording(String.valueOf(story.id));
                recorder.startTimer();
                startTime = System.currentTimeMillis();
                lyricAdapter.startCountDown();
                state.setText("正在录音...");
                recordBtn.setText("停止");
                // Upload stays disabled while recording, so an unfinished file is not sent.
                uploadBtn.setEnabled(false);
            }
        } else if (v == uploadBtn) {
            upload();
        }
    }

    private void upload() {
        new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // The uploader gets the user's id as mobile and the dub module. The recorded file
                // goes in the Filedata field.
                map.put("mobile", mGlobalLeUser.id);
                map.put("key", "YOUR_UPLOAD_KEY");
                map.put("module", "member/dub");
                ResponseResult file = HttpUtils.startUploadRequest(HttpUtils.API_URL + "/api/2.0/uploader", map,
                        "Filedata", recorder.getVoiceFileName(), "POST");
                if (!file.isSuccess()) return file;
                // The map is cleared so no uploader fields go with the dub request.
                map.clear();
                map.put("sno", mGlobalLeUser.sno);
                map.put("key", "YOUR_API_KEY");
                map.put("story_id", story.id);
                // The stored av is the full resource URL: HOST_RESOURCE followed by the path the
                // upload returned.
                map.put("av", HttpUtils.HOST_RESOURCE + file.data);
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/dub", map, "POST");
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                if (result.isSuccess()) {
                    toastShow("上传成功，可在我的故事中查看");
                    finish();
                } else {
                    // Shows the server's message when there is one, and a generic failure text
                    // otherwise.
                    toastShow(Tools.isNotEmpty(result.data) ? result.data : "上传失败");
                }
            }
        }).execute();
    }

    @Override
    protected void onDestroy() {
        // A recording still in progress when the screen closes is discarded, and the countdown is
        // stopped.
        if (recorder.isRecording()) recorder.discardRecording();
        lyricAdapter.abortCountDown();
        super.onDestroy();
    }
}
