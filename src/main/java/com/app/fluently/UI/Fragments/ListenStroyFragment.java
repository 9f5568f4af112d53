/*
 * Plays a story's audio and reveals its text part by part as playback advances. The story id comes
 * from the hosting DetailsFrActivity; the story and its timed parts are read from the database
 * before any listeners run. AppMp3Manager is handed the seek bar, the duration text and the play
 * button. A TextWatcher on the duration text turns each new second into appended parts or a
 * rebuilt text, then scrolls the shown text into view. The play button toggles play and pause
 * through its tag, and the seek bar ignores touches while paused.
 */
package com.app.fluently.UI.Fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.app.fluently.Data.Database.ImagesDataSourceDB;
import com.app.fluently.Data.Database.StoryDataSourceDB;
import com.app.fluently.Data.Database.StoryPartDataSourceDB;
import com.app.fluently.Manager.AppMp3Manager;
import com.app.fluently.Manager.FontManager;
import com.app.fluently.Medols.Story;
import com.app.fluently.Medols.StoryPart;
import com.app.fluently.R;
import com.app.fluently.UI.Activities.DetailsFrActivity;

import java.util.ArrayList;
import java.util.List;

public class ListenStroyFragment extends Fragment implements View.OnClickListener {


    private StoryDataSourceDB storyDataSourceDB;
    private StoryPartDataSourceDB storyPartDataSourceDB;
    private ImagesDataSourceDB imagesDataSourceDB;
    private List<StoryPart> storyPartList = new ArrayList<>();
    /**
     * Stays -1 when the activity supplies no story; afterwards it holds the id read from the
     * loaded story.
     */
    private int idStory = -1;
    private NestedScrollView nestedScrollView;
    /**
     * Returned from the seek bar's touch listener: true consumes touches so the bar cannot be
     * dragged.
     */
    private boolean blockSeekBar = false;

    /**
     * Only 1 is assigned in this class, so the part-by-part display and the play branch always
     * run.
     */
    private int TypeListen = 1;
    AppMp3Manager appMp3Manager;

    AppCompatSeekBar voiceSeekBar;
    private TextView text_full_story, text_duration, text_full_story_sound;
    private ImageView img_play;
    Handler handler;
    Story story = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listen_stroy, container, false);
        View layout = v.findViewById(R.id.layout);
        FontManager.applyFont(getActivity(), layout);
        initSetUp(v);
        return v;
    }

    private void initSetUp(View v) {

        voiceSeekBar = v.findViewById(R.id.voiceSeekBar);
        text_duration = v.findViewById(R.id.text_duration);
        handler = new Handler(Looper.getMainLooper());


        img_play = v.findViewById(R.id.img_play);
        text_full_story = v.findViewById(R.id.text_full_story);
        text_duration = v.findViewById(R.id.text_duration);
        text_full_story_sound = v.findViewById(R.id.text_full_story_sound);
        nestedScrollView = v.findViewById(R.id.nestedScrollView);
        img_play.setOnClickListener(this::onClick);

        // The manager receives the views it updates during playback, so they must be looked up
        // before this call.
        appMp3Manager = new AppMp3Manager(getActivity(), voiceSeekBar, text_duration, img_play);
        storyDataSourceDB = new StoryDataSourceDB(getActivity());
        imagesDataSourceDB = new ImagesDataSourceDB(getActivity());
        storyPartDataSourceDB = new StoryPartDataSourceDB(getActivity());


        // The cast requires the host activity to be a DetailsFrActivity, otherwise it throws
        // ClassCastException.
        idStory = ((DetailsFrActivity) getActivity()).getIdStory();
        if (idStory != -1) {
            story = storyDataSourceDB.getStoryById(idStory);
            if (story != null) {
                // Parts are loaded only when the story exists; otherwise storyPartList stays empty
                // and nothing is appended.
                storyPartList = storyPartDataSourceDB.getAllPartStoryById(story.getId());
                text_full_story.setText("" + story.getFull_text());
                idStory = story.getId();
            }
        }

        // One-element arrays let the anonymous watcher update these values. lastSecond keeps the
        // second shown before each change, and lastid keeps the highest part id already appended.
        final int[] lastSecond = {0};
        final int[] lastid = {0};

        // Shows the story parts reached by the playback second displayed in text_duration
        text_duration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the previous value so afterTextChanged can tell a backward jump from
                // forward playback.
                String secondsText = String.valueOf(s);
                if (!secondsText.isEmpty()) {
                    // The duration text must be a plain integer, or Integer.parseInt throws
                    // NumberFormatException.
                    int seconds = Integer.parseInt(secondsText);
                    lastSecond[0] = seconds;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (TypeListen == 1) {
                    String secondsText = String.valueOf(s);
                    if (!secondsText.isEmpty()) {


                        String playedText = "";
                        int seconds = Integer.parseInt(secondsText);
                        Log.e("xxxx", "" + lastSecond[0] + " < " + seconds);
                        // A lower second than before means playback moved back, so the shown text
                        // is rebuilt rather than appended.
                        if (lastSecond[0] > seconds) {
                            // The database returns the parts for the new second, and their texts
                            // are joined in the order returned.
                            List<StoryPart> storyParts = storyPartDataSourceDB.getAllPartStoryByIdAndSecond(idStory, seconds);
                            for (int i = 0; i < storyParts.size(); i++) {
                                playedText = playedText + storyParts.get(i).getPart_text();
                                lastid[0] = storyPartList.get(i).getId();
                            }
                            text_full_story_sound.setVisibility(View.VISIBLE);
                            text_full_story_sound.setText(playedText);

                        } else {
                            // Example: parts with ids 1, 2, 3 starting at 0, 5 and 10; at second
                            // 6, parts 1 and 2 are appended and lastid becomes 2; at second 7
                            // nothing new is added.
                            for (int i = 0; i < storyPartList.size(); i++) {
                                // The comparison is strict, so a part starting at second 5 first
                                // appears at second 6.
                                if (seconds > storyPartList.get(i).getStart_second()) {
                                    // Ids must rise with start time; a part whose id is not above
                                    // lastid is never appended, which also prevents repeats.
                                    if (storyPartList.get(i).getId() > lastid[0]) {
                                        lastid[0] = storyPartList.get(i).getId();
                                        text_full_story_sound.setVisibility(View.VISIBLE);
                                        text_full_story_sound.setText(text_full_story_sound.getText() + storyPartList.get(i).getPart_text());
                                    }

                                }
                            }
                        }

                    } else {
                        // Empty duration text hides the played text and resets lastid, so the next
                        // playback starts appending from the first part.
                        text_full_story_sound.setVisibility(View.GONE);
                        text_full_story_sound.setText("");
                        lastid[0] = 0;
                    }

                    // Posted so it runs after the new text is laid out and the view sizes are
                    // current.
                    nestedScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Scrolls to the top, asks for the text view's rectangle to find the
                            // scroll offset that shows it, then returns to the old offset and
                            // animates to the new one instead of jumping.
                            final int lastY = nestedScrollView.getScrollY();
                            nestedScrollView.scrollTo(0, 0);
                            final Rect visibleRect = new Rect(0, 0, text_full_story_sound.getWidth(), text_full_story_sound.getHeight());
                            text_full_story_sound.requestRectangleOnScreen(visibleRect, true);
                            final int newY = nestedScrollView.getScrollY();
                            nestedScrollView.scrollTo(0, lastY);
                            nestedScrollView.smoothScrollTo(0, newY);
                        }
                    });

                } else {
                    text_full_story_sound.setVisibility(View.GONE);
                    text_full_story_sound.setText("");
                    lastid[0] = 0;
                }
            }
        });

        // While paused, true is returned and the touch is consumed; while playing, touches reach
        // the seek bar normally.
        voiceSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return blockSeekBar;
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_play:
                playSound();
                break;
        }
    }

    private void playSound() {
        // img_play must have a tag before the first tap, because getTag().toString() is called on
        // it; "0" means stopped or paused, "1" playing.
        if (TextUtils.equals(img_play.getTag().toString(), "0")) {
            img_play.setTag("1");
            img_play.setImageResource(R.drawable.ic_pause);
            if (TypeListen == 1) {
                // The same raw sound resource is played for every story.
                appMp3Manager.palyStory(R.raw.sound);
            }
            blockSeekBar = false;
        } else {
            img_play.setTag("0");
            img_play.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
            // Pausing also blocks the seek bar until play is pressed again.
            appMp3Manager.pauseStory();
            blockSeekBar = true;
        }
    }
}
