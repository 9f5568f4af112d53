/*
 * Runs the screen for one story, loaded by the "id" extra. It plays the story's narration and
 * highlights the passage reached so far, records the user reading it aloud, and runs a spoken test
 * that scores speech-recognizer results against the story text. All three modes work on one text
 * view whose working HTML is kept in FullHtml: listening wraps the reached part in green font
 * tags, and the test underlines the current part and colors the words it accepts. A second,
 * invisible view (text_full_story_sound) holds the text that comes before the highlight, so its
 * bottom edge gives the scroll target. Playback progress arrives as changes to text_duration,
 * which a TextWatcher turns into part lookups; the test walks storyPartList using index and each
 * part's after count, and FinishActivity resets everything by relaunching the activity with its
 * own intent.
 */
package com.app.fluently.UI.Activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.Vibrator;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.app.fluently.Callback.InstallCallback;
import com.app.fluently.Data.Database.ImagesDataSourceDB;
import com.app.fluently.Data.Database.StoryDataSourceDB;
import com.app.fluently.Data.Database.StoryPartDataSourceDB;
import com.app.fluently.Data.Database.WordPartDataSourceDB;
import com.app.fluently.Manager.AppErrorsManager;
import com.app.fluently.Manager.AppLanguage;
import com.app.fluently.Manager.AppMp3Manager;
import com.app.fluently.Manager.AppMp3ManagerHome;
import com.app.fluently.Manager.AppPreferences;
import com.app.fluently.Manager.FontManager;
import com.app.fluently.Manager.RootManager;
import com.app.fluently.Manager.Utilities;
import com.app.fluently.Manager.similarity;
import com.app.fluently.Medols.Images;
import com.app.fluently.Medols.Story;
import com.app.fluently.Medols.StoryPart;
import com.app.fluently.Medols.WordPart;
import com.app.fluently.R;
import com.app.fluently.UI.Adapters.SliderAdapter;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Most buttons route through the single onClick switch on view id. The share button, back button,
 * recognizer button and the bottom-sheet buttons get their own lambdas or anonymous listeners in
 * initSetUp and OpenDialogRecording.
 */
public class DetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private SliderView sliderView;
    private TextView text_full_story, text_full_story_sound, text_duration;
    TextView text_time;
    Button btn_myvoice, btn_exam, btn_listen;
    private ImageView img_play, img_back, img_share;
    private NestedScrollView nestedScrollView;
    /**
     * Timed parts of the current story, loaded in initSetUp. Listening compares the playback
     * second with each part's start second. The test walks the list with index and changes each
     * part's after count in memory only.
     */
    private List<StoryPart> storyPartList = new ArrayList<>();
    AppCompatSeekBar voiceSeekBar;
    Handler handler;
    /**
     * Stays -1 until a story loads. After that it is the key for the database updates and part of
     * the saved recording's file name.
     */
    private int idStory = -1;
    /**
     * Returned from the seekbar's touch listener. While true, touches are consumed, so the user
     * cannot drag the bar while playback is paused; playSound clears it when playback starts.
     */
    private boolean blockSeekBar = false;
    AppMp3Manager appMp3Manager;
    AppMp3ManagerHome appMp3ManagerHome;
    /**
     * Set in initSetUp when the loaded story already has a saved recording name.
     */
    boolean HaveRecord = false;
    private TextView text_duration_view, text_timer_test, text_test_result;
    TextView text_talk, text_listening, text_recording, text_test, text_timer_test_view, text_close, text_share, text_title_toolbar;
    TextView text_hint_erorr, text_hint_idea;
    private ImageView btn_recognizer, btn_recognizer_animation, img_close_recognizer;
    ImageView img_listening, img_recording, img_test;
    private LinearLayout layout_dialog;
    private RelativeLayout linearSeekbar;
    RelativeLayout layout_recognizer;
    SpeechRecognizer recognizer;
    private MediaRecorder recorder;
    private WordPartDataSourceDB wordPartDataSourceDB;

    private StoryDataSourceDB storyDataSourceDB;
    private ImagesDataSourceDB imagesDataSourceDB;
    private StoryPartDataSourceDB storyPartDataSourceDB;
    /**
     * Controls the bottom sheet that offers recording and playback of the user's own voice. It is
     * created hidden in SetUpBottomSheet and expanded only by OpenDialogRecording.
     */
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * Speech-recognition request built once in SetUpSpeekSound and reused by every
     * StartSpeechRecognizer call.
     */
    Intent intent;
    private TextView textViewRecordingText, textViewRecordingCounter;
    private ImageView textViewRecordingEnd, textViewRecordingRecreate;
    private LinearLayout linearRecording;
    View viewLoading;
    FrameLayout layout_recorder;
    /**
     * downTimer drives the hh:mm:ss recording counter; downTimertext_talk animates the dots after
     * the talk prompt. Both are CountDownTimers used as open-ended one-second tickers.
     */
    CountDownTimer downTimer, downTimertext_talk;
    /**
     * Count-up thread for the test's elapsed time; replaced by a new instance on each StartTimer
     * call.
     */
    TimeThread timeThread;
    /**
     * Loading-bar animation that runs while a recording is copied; hideUploadingLoading cancels it
     * and sets it back to null.
     */
    ObjectAnimator objectAnimator = null;

    /**
     * Plain full text of the story; RepleceHtml opens the win dialog when it is empty.
     */
    String OrgenelStory = "";
    /**
     * 1 means the story narration is playing and the TextWatcher highlights parts; 2 means the
     * user's own recording is playing, and the TextWatcher then clears any highlight instead.
     */
    private int TypeListen = 1;
    /**
     * DirMySound and PathMySound point to the same folder. Recordings are written through
     * DirMySound and played back through PathMySound.
     */
    final File DirMySound = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/FluentlyVoice/Audio");
    final String PathMySound = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FluentlyVoice/Audio";
    Story story = null;
    ArrayList<WordPart> wordPartArrayList = new ArrayList<>();
    /**
     * Last playback second that passed a part's start; AddBackGroundColor compares word start
     * seconds against it.
     */
    private int drualtionFinal = 0;
    /**
     * Duration in milliseconds of the animated scroll that keeps the highlighted text in view.
     */
    private int SpeedDuration = 800;
    private static final int PERMISSION_RECORDING_REQUEST_CODE = 300;
    private static final int PERMISSION_REQUEST_CODE = 100;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 301;
    boolean IsRecreate = false;
    /**
     * Id of the last part appended during listening. Parts whose id is not greater are skipped, so
     * while playback moves forward each part is appended once; it goes back to 0 whenever the mode
     * changes.
     */
    final int[] lastId = {0};
    /**
     * Pixels subtracted from the highlight's bottom edge when scrolling, so the highlighted line
     * sits above the lower edge of the view. It starts at 300 and is replaced in initSetUp by a
     * value derived from the result button's height.
     */
    int ScrollBottomSize = 300;
    private int action = -1;
    /**
     * Number of recognizer results in a row that came back without a result list; onResults resets
     * it to 0 on any real result.
     */
    private int CountNoResult = 0;
    boolean isReadVoice = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android 9 and later the window draws into the display-cutout area. Older versions
        // hide the title bar and use the fullscreen flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//keep screen on
        // Called before setContentView, so whatever it configures is already in place when the
        // layout is inflated.
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_details);
        FontManager.applyFont(this, findViewById(R.id.layout));
        voiceSeekBar = findViewById(R.id.voiceSeekBar);
        text_duration = findViewById(R.id.text_duration);
        // Main-looper handler that background threads, such as the hint timers, use to post view
        // changes.
        handler = new Handler(Looper.getMainLooper());
        img_play = findViewById(R.id.img_play);
        initSetUp();

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initSetUp() {
        sliderView = findViewById(R.id.imageSlider);
        text_full_story = findViewById(R.id.text_full_story);
        text_duration = findViewById(R.id.text_duration);
        text_full_story_sound = findViewById(R.id.text_full_story_sound);
        text_time = findViewById(R.id.text_time);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        btn_myvoice = findViewById(R.id.btn_myvoice);
        btn_exam = findViewById(R.id.btn_exam);
        btn_listen = findViewById(R.id.btn_listen);
        btn_recognizer = findViewById(R.id.btn_recognizer);
        btn_recognizer_animation = findViewById(R.id.btn_recognizer_animation);
        text_hint_erorr = findViewById(R.id.text_hint_erorr);
        text_hint_idea = findViewById(R.id.text_hint_idea);
        layout_recognizer = findViewById(R.id.layout_recognizer);
        textViewRecordingRecreate = findViewById(R.id.textViewRecordingRecreate);
        text_title_toolbar = findViewById(R.id.text_title_toolbar);
        textViewRecordingRecreate.setOnClickListener(this::onClick);
        layout_dialog = findViewById(R.id.layout_dialog);
        text_duration_view = findViewById(R.id.text_duration_view);
        text_talk = findViewById(R.id.text_talk);
        img_close_recognizer = findViewById(R.id.img_close_recognizer);
        img_close_recognizer.setOnClickListener(this::onClick);
        text_listening = findViewById(R.id.text_listening);
        text_recording = findViewById(R.id.text_recording);
        text_test = findViewById(R.id.text_test);
        img_listening = findViewById(R.id.img_listening);
        img_recording = findViewById(R.id.img_recording);
        img_test = findViewById(R.id.img_test);
        text_timer_test = findViewById(R.id.text_timer_test);
        text_timer_test_view = findViewById(R.id.text_timer_test_view);
        text_test_result = findViewById(R.id.text_test_result);
        text_test_result.setOnClickListener(this::onClick);
        text_share = findViewById(R.id.text_share);
        text_close = findViewById(R.id.text_close);
        img_share = findViewById(R.id.img_share);
        YoYo.with(Techniques.RollIn).duration(700).playOn(img_share);
        text_share.setOnClickListener(view -> {

            // Saving the screenshot needs write permission. Without it the permission is requested
            // and nothing is shared until the user taps again.
            if (checkPermission()) {
                // The share and close buttons are hidden before the capture, so they do not appear
                // in the screenshot; saveBitmap shows them again.
                text_share.setVisibility(View.GONE);
                text_close.setVisibility(View.GONE);
                Toast.makeText(DetailsActivity.this, "إنتظر قليلا", Toast.LENGTH_SHORT).show();
                View rootView = getWindow().getDecorView().findViewById(R.id.layout_dialog);
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                ShareMyResult(rootView);
            } else {
                requestReadAndWritePermissions();
            }


        });
        // Measuring with 0,0 (UNSPECIFIED) gives the result button's natural height before any
        // layout pass.
        text_test_result.measure(0, 0);
        Log.e("getHeight", text_test_result.getMeasuredHeight() + " g");

        // For example, a measured height of 120 is at least 96, so it is halved to 60, and at
        // density 2.0 dpToPx gives 120 px. If nothing is measured, 48 is used, which is 96 px at
        // the same density.
        int decsp = 0;
        if (text_test_result.getMeasuredHeight() > 0) {
            decsp = text_test_result.getMeasuredHeight();
            if (decsp >= 96)
                decsp = decsp / 2;
        } else {
            decsp = 48;
        }

        int ScrollBottomSizeConvert = dpToPx(decsp);
        // The default of 300 is kept only when the conversion gives 0.
        if (ScrollBottomSizeConvert > 0)
            ScrollBottomSize = ScrollBottomSizeConvert;

        // The manager is given the seekbar, the duration text and the play icon. Each mode switch
        // replaces it with a new instance.
        appMp3Manager = new AppMp3Manager(this, voiceSeekBar, text_duration, img_play);
        appMp3ManagerHome = new AppMp3ManagerHome(this);
        SetUpSpeekSound();
        btn_recognizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission is missing, it is requested and the tap does nothing; the user
                // taps again after granting. Recognition starts only when
                // RootManager.isInternetAvailable returns true; otherwise an info dialog is shown.
                if (checkSelfPermissionRecord(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                    if (RootManager.isInternetAvailable(getApplicationContext())) {
                        StartSpeechRecognizer();
                    } else {
                        AppErrorsManager.showCustomErrorDialog(DetailsActivity.this, getResources().getString(R.string.info), getResources().getString(R.string.internetconnectionfeaturerequires));
                    }
                }
            }
        });

        btn_myvoice.setOnClickListener(this::onClick);
        btn_exam.setOnClickListener(this::onClick);
        btn_listen.setOnClickListener(this::onClick);

        linearRecording = findViewById(R.id.linearRecording);
        textViewRecordingText = findViewById(R.id.textViewRecordingText);
        textViewRecordingCounter = findViewById(R.id.textViewRecordingCounter);
        textViewRecordingEnd = findViewById(R.id.textViewRecordingEnd);
        textViewRecordingEnd.setOnClickListener(this::onClick);
        linearSeekbar = findViewById(R.id.linearSeekbar);
        viewLoading = findViewById(R.id.viewLoading);
        layout_recorder = findViewById(R.id.layout_recorder);
        img_play.setOnClickListener(this::onClick);

        // Without an "id" extra this is -1 and no story is loaded.
        int id = getIntent().getIntExtra("id", -1);
        action = getIntent().getIntExtra("action", -1);
        storyDataSourceDB = new StoryDataSourceDB(this);
        imagesDataSourceDB = new ImagesDataSourceDB(this);
        storyPartDataSourceDB = new StoryPartDataSourceDB(this);
        wordPartDataSourceDB = new WordPartDataSourceDB(this);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(v -> {
            onBackPressed();
        });
        if (id != -1) {
            story = storyDataSourceDB.getStoryById(id);
            if (story != null) {
                // The HTML text is preferred; the plain full text is used only when the story has
                // no HTML.
                if (story.getHtml_text() != null) {
                    text_full_story.setText(Html.fromHtml(story.getHtml_text()) + "");
                    Log.e("htmlText", story.getHtml_text() + "");
                } else {
                    text_full_story.setText(story.getFull_text() + "");
                }
                img_share.setOnClickListener(view -> {
                    ShareMp3(story.getSound());
                });
                // The title sound plays only when "SoundTitleStory" is false, the story has a
                // title sound and "soundTitle" is true. The code then writes "soundTitle" as
                // false, so later openings stay silent until that flag is set true again.
                boolean soundTitle = AppPreferences.getBoolean(this, "soundTitle");
                boolean SoundTitleStory = AppPreferences.getBoolean(this, "SoundTitleStory");
                if (!SoundTitleStory && story.getTitle_sound() != null) {
                    if (soundTitle) {
                        appMp3ManagerHome.palyTitleStory(story.getTitle_sound());
                    }
                    AppPreferences.saveOrEditBoolean(this, "soundTitle", false);
                }
                // The button for the previous result appears only when an average score is stored
                // for this story.
                if (story.getAvg() != null)
                    text_test_result.setVisibility(View.VISIBLE);
                else
                    text_test_result.setVisibility(View.GONE);

                idStory = story.getId();
                OrgenelStory = story.getFull_text();
                if (story.getMy_sound() != null)
                    HaveRecord = true;
                text_title_toolbar.setText(story.getName() + "");
                // Normalized copy of the story text, with the characters in remove stripped and
                // the alef forms unified.
                NewTextStory = RemoveAllTshKel(story.getFull_text());
                List<Images> imagesList = imagesDataSourceDB.getAllImagesById(story.getId());
                storyPartList = storyPartDataSourceDB.getAllPartStoryById(story.getId());

                // The image slider is set up only when the story has at least one image.
                if (imagesList != null && imagesList.size() > 0) {
                    SlideImages(imagesList, story.getName());
                }
            }
        }
        // A one-element array, so the anonymous TextWatcher can write to a captured local
        // variable.
        final int[] beforeText = {0};
        text_duration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged receives the old text. Its value, parsed as whole seconds, is
                // stored as the previous position and shown formatted as mm:ss.
                String drualtion_after = String.valueOf(s);
                if (!drualtion_after.isEmpty()) {
                    int drualtion_int = Integer.parseInt(drualtion_after);
                    beforeText[0] = drualtion_int;
                    text_duration_view.setText(splitToComponentTimes(drualtion_int) + "");
                } else text_duration_view.setText(splitToComponentTimes(0) + "");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The new text is parsed as whole seconds. Narration mode then either rebuilds the
                // highlight (after a backward jump) or appends newly reached parts (while playback
                // moves forward).
                if (TypeListen == 1) {
                    String drualtion_after = String.valueOf(s);
                    if (!drualtion_after.isEmpty()) {

                        int drualtion_int = Integer.parseInt(drualtion_after);
                        Log.e("beforeText", drualtion_int + " drualtion_int");
                        // A smaller second than before means playback moved backwards, so the text
                        // reached so far is rebuilt from scratch instead of appended.
                        if (beforeText[0] > drualtion_int) {
                            // playback moved backwards: rebuild the played text up to the new position
                            List<StoryPart> storyPartList2 = storyPartDataSourceDB.getAllPartStoryByIdAndSecondBetween(id, drualtion_int);
                            Log.e("beforeText", storyPartList2 .size()+ " storyPartList2");
                            // Part texts returned by the query are joined in order. Each period is
                            // then followed by <br/>, and FullHtml is cleared so
                            // RepleceHtmlPlayPefor starts again from the story's HTML.
                            String newText = "";
                            for (int i = 0; i < storyPartList2.size(); i++) {
                                newText = newText + storyPartList2.get(i).getPart_text();
                                lastId[0] = storyPartList.get(i).getId();
                            }
                            Log.e("beforeText", newText + " newText");
                            FullHtml = "";
                            text_full_story_sound.setVisibility(View.VISIBLE);
                            String newTextNew = newText.replace(".", ".<br/>");
                            text_full_story_sound.setText(Html.fromHtml(newTextNew + ""));
                            text_full_story.setText(Html.fromHtml(story.getHtml_text()));
                            RepleceHtmlPlayPefor(newTextNew);
                            // Posted so the scroll runs after the new text has been laid out;
                            // getBottom is only meaningful once layout has happened.
                            nestedScrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ObjectAnimator.ofInt(nestedScrollView, "scrollY", text_full_story_sound.getBottom() - ScrollBottomSize).setDuration(500).start();
                                }
                            });
                        }
                        else {

                            // Forward playback: each part whose start second is below the current
                            // second qualifies. Only parts with an id above lastId are appended.
                            // For example, with parts starting at 0, 4 and 9 seconds, second 5
                            // qualifies the first two, and if lastId already holds the first one's
                            // id, only the second is appended.
                            for (int i = 0; i < storyPartList.size(); i++) {
                                if (drualtion_int > storyPartList.get(i).getStart_second()) {
                                    drualtionFinal = drualtion_int;
                                    if (storyPartList.get(i).getId() > lastId[0]) {
                                        lastId[0] = storyPartList.get(i).getId();
                                        text_full_story_sound.setVisibility(View.VISIBLE);
                                        String newText = storyPartList.get(i).getPart_text();
                                        String NewLine = "";
                                        // A line break is put before a part only when the previous
                                        // part contains a period.
                                        if (i > 0) {
                                            if (storyPartList.get(i - 1).getPart_text().contains(".")) {
                                                NewLine = "<br/>";
                                            }
                                        }
                                        // The new part is added to the text currently shown, read
                                        // back from the view, rather than to a stored string.
                                        text_full_story_sound.setText(Html.fromHtml(text_full_story_sound.getText() + NewLine + newText + ""));
                                        RepleceHtmlPlay(storyPartList.get(i).getPart_text());
                                    }
                                    // Word timings are used only for story id 1. They are fetched
                                    // for each qualifying part in turn, so after the loop the
                                    // words and highlight belong to the last part that qualified.
                                    if (story != null && story.getId() == 1) {
                                        wordPartArrayList = wordPartDataSourceDB.getAllWordStoryById(storyPartList.get(i).getId());
                                        AddBackGroundColor(FinalPartStoryHtml);
                                    }
                                }
                            }
                        }
                    } else {
                        // Empty duration text relaunches the activity. IsRecreate stops this
                        // instance from relaunching a second time.
                        if (!IsRecreate) {
                            FinishActivity();
                            IsRecreate = true;
                        }
                    }
                } else {
                    // Own-recording playback shows no highlight. The sound text is cleared and
                    // lastId reset, so returning to narration rebuilds from the first part.
                    text_full_story_sound.setVisibility(View.GONE);
                    text_full_story_sound.setText("");
                    text_full_story.setText(Html.fromHtml(story.getHtml_text()));
                    lastId[0] = 0;
                }
            }
        });

        // Returning true consumes the touch, so the seekbar only reacts while blockSeekBar is
        // false.
        voiceSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return blockSeekBar;
            }
        });
        // The screen starts on the listening tab.
        ViewBtnListeningClick();
        SetUpBottomSheet();
    }

    /**
     * Captures the whole window, writes it to a PNG and opens the share chooser only if the write
     * succeeded, which saveBitmap signals by leaving imagePath non-null.
     */
    private void ShareMyResult(View rootView) {
        Bitmap icon = takeScreenshot();
        saveBitmap(icon);
        if (imagePath != null)
            shareIt();
    }

    /**
     * Turns on the drawing cache of the window's root view and returns its cached bitmap.
     */
    public Bitmap takeScreenshot() {
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    public void saveBitmap(Bitmap bitmap) {

        text_close.setVisibility(View.VISIBLE);
        text_share.setVisibility(View.VISIBLE);

        // The file name is fixed, so each shared screenshot overwrites the previous one.
        imagePath = new File(Environment.getExternalStorageDirectory() + "/screenshot.png");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
            // imagePath set to null tells ShareMyResult that nothing was saved.
            imagePath = null;
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
            imagePath = null;
        }
    }

    /**
     * Location of the last saved screenshot, or null after a failed save.
     */
    File imagePath = null;

    private void shareIt() {

        text_share.setVisibility(View.VISIBLE);
        text_close.setVisibility(View.VISIBLE);
        Uri uri = Uri.fromFile(imagePath);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        String shareBody = "نتيجتي في تطبيق بطلاقة";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "تطبيق بطلاقة");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Divides by the system display density. For example, 96 px at density 2.0 gives 48 dp; the
     * cast drops any fraction.
     */
    public static int pxToDp(int px) {
        int dp = (int) (px / Resources.getSystem().getDisplayMetrics().density);
        Log.e("pxToDp", "px" + px + " == " + dp);
        return dp;
    }

    /**
     * Multiplies by the system display density and truncates. For example, 48 dp at density 2.625
     * is 126.0, so 126 px.
     */
    public static int dpToPx(int dp) {
        Log.e("pxToDp", "dp" + dp + " == " + Resources.getSystem().getDisplayMetrics().density * dp);
        int px = (int) (dp * Resources.getSystem().getDisplayMetrics().density);
        return px;
    }

    /**
     * Marks the listening tab as active and dims the other two. Like the recording and test
     * versions below, it also hides the recording bar, releases any recorder and stops the test
     * timer, so switching tabs never leaves a recording or timer running.
     */
    private void ViewBtnListeningClick() {
        btn_listen.setBackgroundResource(R.drawable.listening_on);
        btn_myvoice.setBackgroundResource(R.drawable.recording_off);
        btn_exam.setBackgroundResource(R.drawable.test_off);
        text_listening.setTextColor(getResources().getColor(R.color.colorYellow));
        text_recording.setTextColor(getResources().getColor(R.color.colorGreyDark));
        text_test.setTextColor(getResources().getColor(R.color.colorGreyDark));
        img_listening.setVisibility(View.VISIBLE);
        img_recording.setVisibility(View.INVISIBLE);
        img_test.setVisibility(View.INVISIBLE);
        linearRecording.setVisibility(View.GONE);
        if (recorder != null)
            recorder.release();
        clearTimerTest();
    }

    /**
     * Same as the listening version, but the recording tab is marked active.
     */
    private void ViewBtnRecordingClick() {
        btn_listen.setBackgroundResource(R.drawable.listening_off);
        btn_myvoice.setBackgroundResource(R.drawable.recording_on);
        btn_exam.setBackgroundResource(R.drawable.test_off);
        text_listening.setTextColor(getResources().getColor(R.color.colorGreyDark));
        text_recording.setTextColor(getResources().getColor(R.color.colorYellow));
        text_test.setTextColor(getResources().getColor(R.color.colorGreyDark));
        img_listening.setVisibility(View.INVISIBLE);
        img_recording.setVisibility(View.VISIBLE);
        img_test.setVisibility(View.INVISIBLE);
        linearRecording.setVisibility(View.GONE);
        if (recorder != null)
            recorder.release();
        clearTimerTest();
    }

    /**
     * Same as the listening version, but the test tab is marked active.
     */
    private void ViewBtnTestClick() {
        btn_listen.setBackgroundResource(R.drawable.listening_off);
        btn_myvoice.setBackgroundResource(R.drawable.recording_off);
        btn_exam.setBackgroundResource(R.drawable.test_on);
        text_listening.setTextColor(getResources().getColor(R.color.colorGreyDark));
        text_recording.setTextColor(getResources().getColor(R.color.colorGreyDark));
        text_test.setTextColor(getResources().getColor(R.color.colorYellow));
        img_listening.setVisibility(View.INVISIBLE);
        img_recording.setVisibility(View.INVISIBLE);
        img_test.setVisibility(View.VISIBLE);
        linearRecording.setVisibility(View.GONE);
        if (recorder != null)
            recorder.release();
        clearTimerTest();
    }

    private final static int PERMISSION_REQ_ID_RECORD_AUDIO = 22;

    /**
     * Returns true only if the permission is already granted. Otherwise it starts the permission
     * request and returns false, so the caller's action waits for another tap.
     */
    public boolean checkSelfPermissionRecord(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }


    /**
     * The adapter receives the images and the story name. The slider cycles back and forth on its
     * own, moving every 15 seconds.
     */
    private void SlideImages(List<Images> lstImages, String nameStory) {
        SliderAdapter adapter = new SliderAdapter(getApplicationContext(), lstImages, nameStory);
        sliderView.setSliderAdapter(adapter);

        sliderView.setIndicatorAnimation(IndicatorAnimations.WORM);
        sliderView.setSliderTransformAnimation(SliderAnimations.CUBEINROTATIONTRANSFORMATION);
        sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        sliderView.setScrollTimeInSec(15); //set scroll delay in seconds
        sliderView.startAutoCycle();
    }

    /**
     * Background counter that writes the elapsed seconds into a hidden view and the mm:ss form
     * into text_timer_test_view. The hidden view's value is what MicrophoneOn reads to resume
     * counting.
     */
    private class TimeThread extends Thread {
        int seconds;
        TextView TextTime;

        TimeThread(int seconds, TextView text_timer) {
            this.seconds = seconds;
            TextTime = text_timer;
        }

        public void run() {

            // counts up from the given value once per second until stopped
            for (int i = seconds; i >= 0; i++) {
                // stopThread is checked before each sleep. An interrupt only ends the current
                // sleep, because the exception is caught and the loop goes on, so setting
                // stopThread is what actually ends the thread; at most one more tick is posted
                // after it is set.
                if (stopThread) {
                    return;
                }
                try {
                    Thread.sleep(1000);
                    final int finalI = i;
                    // The updates are posted to the view because views may only be changed on the
                    // main thread.
                    TextTime.post(new Runnable() {
                        @Override
                        public void run() {
                            TextTime.setText(finalI + "");
                            text_timer_test_view.setText(splitToComponentTimes(finalI));
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the story view to its starting state. It shows the plain story HTML, hides the
     * highlight ruler, clears FullHtml, pauses playback with the play icon and tag "0", blocks the
     * seekbar, moves the test back to the first part and scrolls to the top.
     */
    private void SetUpReceate() {
        text_full_story.setVisibility(View.VISIBLE);
        text_full_story_sound.setVisibility(View.GONE);
        FullHtml = "";
        // Tag "0" means not playing, which is the value playSound checks.
        img_play.setTag("0");
        img_play.setImageResource(R.drawable.play_button);
        appMp3Manager.pauseStory();
        blockSeekBar = true;
        index = 0;
        text_full_story_sound.setText("");
        nestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                nestedScrollView.smoothScrollTo(0, 0);
            }
        });
        text_full_story.setText(Html.fromHtml(story.getHtml_text()));
    }

    @Override
    public void onClick(View v) {
        // Mode switching. Each tab first resets the text with SetUpReceate and then creates a
        // fresh AppMp3Manager, so no playback state carries over from the previous mode.
        switch (v.getId()) {
            case R.id.btn_myvoice:
                btnClickMusicAndAnimation(R.id.btn_myvoice);
                OpenDialogRecording();
                break;
            case R.id.btn_exam:
                btnClickMusicAndAnimation(R.id.btn_exam);
                // Test mode shows the recognizer and hides the seekbar. Since SetUpReceate just
                // set index to 0, the first part is underlined; this needs storyPartList to hold
                // at least one part.
                SetUpReceate();
                this.ViewBtnTestClick();
                appMp3Manager = new AppMp3Manager(this, voiceSeekBar, text_duration, img_play);
                layout_recognizer.setVisibility(View.VISIBLE);
                linearSeekbar.setVisibility(View.GONE);
                text_full_story_sound.setVisibility(View.GONE);
                text_full_story_sound.setText("");
                lastId[0] = 0;
                RepleceHtmlunderlineHtml(storyPartList.get(index).getPart_text());
                break;
            case R.id.btn_listen:
                btnClickMusicAndAnimation(R.id.btn_listen);
                SetUpReceate();
                this.ViewBtnListeningClick();
                // Narration mode: the TextWatcher highlights parts again.
                TypeListen = 1;

                img_play.setTag("0");
                img_play.setImageResource(R.drawable.play_button);
                // Playback is paused and stopped before the manager is replaced.
                appMp3Manager.pauseStory();
                appMp3Manager.stopPlaying();
                blockSeekBar = true;
                appMp3Manager = new AppMp3Manager(this, voiceSeekBar, text_duration, img_play);
                layout_recognizer.setVisibility(View.GONE);
                linearSeekbar.setVisibility(View.VISIBLE);

                break;
            case R.id.img_close_recognizer:
                FinishActivity();
                break;
            case R.id.img_play:
                btnClickMusicAndAnimation(R.id.img_play);
                layout_recognizer.setVisibility(View.GONE);
                linearSeekbar.setVisibility(View.VISIBLE);
                playSound();
                break;
            case R.id.textViewRecordingEnd:
                // Stops and saves the recording, then resets the story view.
                handleUpRecording();
                SetUpReceate();
                break;
            case R.id.textViewRecordingRecreate:
                FinishActivity();
                break;
            case R.id.text_test_result:
                ShowOlodResult();
                break;
        }
    }

    /**
     * Plays the click sound and runs a short Tada animation on the tapped view.
     */
    private void btnClickMusicAndAnimation(int idView) {
        appMp3ManagerHome.palyMusic(R.raw.click_sound);
        YoYo.with(Techniques.Tada).duration(200).playOn(findViewById(idView));
    }

    /**
     * Resets by relaunching: it frees the recorder and both timers, finishes, and starts the same
     * intent again with the story id. The zero transitions make the restart invisible. The
     * relaunched instance starts on the listening tab with fresh state.
     */
    private void FinishActivity() {
        if (recorder != null) {
            recorder.release();
            downTimer.cancel();
        }
        if (!stopThread) {
            timeThread.interrupt();
            stopThread = true;
        }
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent().putExtra("id", story.getId()));
        overridePendingTransition(0, 0);
    }

    /**
     * Sets up and expands the bottom sheet with two actions: record a new reading, or play the
     * saved one. The listeners are assigned again each time the sheet opens.
     */
    private void OpenDialogRecording() {

        Button btn_myvoice_Sheet = findViewById(R.id.btn_myvoice_Sheet);
        TextView text_recording_Sheet = findViewById(R.id.text_recording_Sheet);
        Button btn_listen_Sheet = findViewById(R.id.btn_listen_Sheet);
        TextView text_listening_Sheet = findViewById(R.id.text_listening_Sheet);
        TextView text_empty_recording = findViewById(R.id.text_empty_recording);
        text_empty_recording.setVisibility(View.GONE);
        if (story != null) {
            // The playback button looks active only when the story has a saved recording.
            if (story.getMy_sound() != null) {
                btn_listen_Sheet.setBackgroundResource(R.drawable.recording_on);
                text_listening_Sheet.setTextColor(getResources().getColor(R.color.colorYellowDark));
            } else {
                btn_listen_Sheet.setBackgroundResource(R.drawable.recording_off);
                text_listening_Sheet.setTextColor(getResources().getColor(R.color.colorGreyDark));
            }
        } else {
            btn_listen_Sheet.setBackgroundResource(R.drawable.recording_off);
            text_listening_Sheet.setTextColor(getResources().getColor(R.color.colorGreyDark));
        }

        btn_myvoice_Sheet.setOnClickListener(v -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            ViewBtnRecordingClick();
            // Recording permission is checked first, then write permission. Each missing one is
            // requested and the action waits for another tap.
            if (checkRecordingPermission()) {
                if (checkPermission()) {
                    SetUpReceate();
                    handleDownRecording();
                    // A 100 ms vibration marks the start of recording.
                    Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    v1.vibrate(100);
                    TypeListen = 2;
                    img_play.setTag("0");
                    img_play.setImageResource(R.drawable.play_button);
                    appMp3Manager.pauseStory();
                    appMp3Manager.stopPlaying();
                    blockSeekBar = true;
                    appMp3Manager = new AppMp3Manager(DetailsActivity.this, voiceSeekBar, text_duration, img_play);
                    layout_recognizer.setVisibility(View.GONE);
                } else {
                    requestReadAndWritePermissions();
                }
            } else {
                requestRecordingPermissions();
            }

        });

        btn_listen_Sheet.setOnClickListener(v -> {
            ViewBtnRecordingClick();
            linearSeekbar.setVisibility(View.VISIBLE);
            TypeListen = 2;
            img_play.setTag("0");
            SetUpReceate();

            img_play.setImageResource(R.drawable.play_button);
            appMp3Manager.pauseStory();
            appMp3Manager.stopPlaying();
            blockSeekBar = true;
            appMp3Manager = new AppMp3Manager(DetailsActivity.this, voiceSeekBar, text_duration, img_play);
            // Playing the saved file needs read permission. If it is requested here, nothing plays
            // until the user taps again.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
            } else {
                if (story != null) {
                    if (story.getMy_sound() != null) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        TypeListen = 2;
                        img_play.setTag("1");
                        img_play.setImageResource(R.drawable.stop_play);
                        blockSeekBar = false;
                        // The file is looked up in PathMySound by its stored name. The returned
                        // duration is treated as milliseconds and divided by 1000 before
                        // formatting.
                        int duration = appMp3Manager.palyMyStory(PathMySound, story.getMy_sound());
                        if (duration > 0) {
                            text_time.setText(splitToComponentTimes(duration / 1000) + "");
                        }
                    } else {
                        text_empty_recording.setVisibility(View.VISIBLE);
                    }
                }
            }

            layout_recognizer.setVisibility(View.GONE);
        });
        // Opens the sheet once both listeners are in place.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Hours are dropped from the result. For example, 3725 seconds gives 3725 % 3600 = 125, and
     * 125 / 60 = 2 minutes; 3725 % 60 = 5 seconds, so the result is "02:05".
     */
    public static String splitToComponentTimes(int timeInSeconds) {
        int minutes = timeInSeconds % 3600 / 60;
        int seconds = timeInSeconds % 60;
        String timeString = String.format("%02d:%02d", minutes, seconds);
        Log.e("timeString", timeString);
        return timeString;
    }

    /**
     * Volatile, because the main thread writes it and TimeThread reads it.
     */
    private volatile boolean stopThread = false;

    private void StopTimer() {
        stopThread = true;
    }

    /**
     * Starts a new count-up thread from the given second. The counter view stays hidden; only
     * text_timer_test_view shows the time.
     */
    private void StartTimer(int drualtion) {
        stopThread = false;
        text_timer_test.setVisibility(View.GONE);
        timeThread = new TimeThread(drualtion, text_timer_test);
        new Thread(timeThread).start();

    }

    /**
     * Writing "0" into the counter view means the next MicrophoneOn starts the test clock from
     * zero.
     */
    private void clearTimerTest() {
        text_timer_test.setText("0");
        text_timer_test.setVisibility(View.GONE);
        if (!stopThread) {
            stopThread = true;
        }
        StopTimer();
    }

    /**
     * Switches between play and pause using the icon's tag. A start plays the narration when
     * TypeListen is 1 and the saved recording otherwise, and shows the total length when the
     * manager reports one above zero.
     */
    private void playSound() {
        if (TextUtils.equals(img_play.getTag().toString(), "0")) {
            img_play.setTag("1");
            img_play.setImageResource(R.drawable.stop_play);
            if (TypeListen == 1) {
                if (story.getSound() != null) {
                    int duration = appMp3Manager.palyStoryByRes(story.getSound());
                    if (duration > 0) {
                        text_time.setText(splitToComponentTimes(duration / 1000) + "");
                    }
                }

            } else {
                if (story != null && story.getMy_sound() != null) {
                    int duration = appMp3Manager.palyMyStory(PathMySound, story.getMy_sound());
                    if (duration > 0) {
                        text_time.setText(splitToComponentTimes(duration / 1000) + "");
                    }
                }

            }
            blockSeekBar = false;
        } else {
            img_play.setTag("0");
            img_play.setImageResource(R.drawable.play_button);
            appMp3Manager.pauseStory();
            blockSeekBar = true;
        }
    }

    /**
     * Stops both audio managers, releases any recorder and stops the test timer before leaving.
     */
    @Override
    public void onBackPressed() {
        appMp3Manager.stopPlaying();
        appMp3ManagerHome.stopPlaying();
        action = -2;
        if (recorder != null) {
            recorder.release();
        }
        finish();
        if (!stopThread) {
            timeThread.interrupt();
            stopThread = true;
        }
        super.onBackPressed();
    }

    /**
     * Playback stops whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        appMp3Manager.stopPlaying();
        appMp3ManagerHome.stopPlaying();
        super.onPause();
    }

    /**
     * Frees the recognizer created in SetUpSpeekSound and cancels the talk-dots timer.
     */
    @Override
    protected void onDestroy() {
        action = -2;
        recognizer.destroy();
        if (downTimertext_talk != null)
            downTimertext_talk.cancel();
        super.onDestroy();
    }

    private void requestReadAndWritePermissions() {
        ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    private void requestRecordingPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{RECORD_AUDIO}, PERMISSION_RECORDING_REQUEST_CODE);
    }

    /**
     * Checks only write permission; the sharing paths and the recording save both depend on it.
     */
    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED);
    }

    private boolean checkRecordingPermission() {
        return (ActivityCompat.checkSelfPermission(this, RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Starts microphone recording and then the on-screen elapsed-time counter.
     */
    private void handleDownRecording() {
        recordingVoice();
        // A recorder that failed to prepare is dropped, and then no counter starts.
        if (recorder != null)
            handleRecordingCounter();
    }

    /**
     * Stops the recorder and starts the copy of the recorded file to storage. The counter is
     * cancelled in every case.
     */
    private void handleUpRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.release();
                recorder = null;
                uploadVoice();
                hideRecordingView();
            } catch (RuntimeException stopException) {
                displayRecordingViews();
                hideRecordingView();
                sec = 0;
            }
        }
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    /**
     * Cache path of the recording in progress, set by recordingVoice and read by uploadVoice.
     */
    private String voiceMediaPath = null;

    /**
     * Shows the loading bar and copies the temporary recording into DirMySound, creating the
     * folder first. Without write permission it asks for that permission instead of copying.
     */
    private void uploadVoice() {
        File request_file = new File(voiceMediaPath);
        Uri request_uri = Uri.fromFile(request_file);
        showUploadingLoading();
        if (checkPermission()) {
            if (!DirMySound.exists()) {
                DirMySound.mkdirs();
            }
            importAudio(request_uri);
        } else {
            Toast.makeText(this, "requestReadAndWritePermissions", Toast.LENGTH_SHORT).show();
            requestReadAndWritePermissions();
        }

    }

    private void importAudio(Uri uri) {
        String inFilename = uri.getPath();
        // The saved name depends only on the story id, so a new recording replaces the old one for
        // that story. The name stored in the database is relative to DirMySound.
        String outFilename = "android::" + idStory + ".m4a";
        // Full target path; DirMySound converts to its path string here.
        String outFileSaveName = DirMySound + File.separator + outFilename;

        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        try {
            is = new BufferedInputStream(new FileInputStream(inFilename));
            // Append is false, so an existing recording for the same story is truncated and
            // replaced.
            os = new BufferedOutputStream(new FileOutputStream(outFileSaveName, false));
            byte buf[] = new byte[1024];
            int read;
            while ((read = is.read(buf)) != -1) {
                os.write(buf, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy records nothing and is not reported as stored.
            hideUploadingLoading();
            AppErrorsManager.showCustomErrorDialog(DetailsActivity.this, getResources().getString(R.string.Myvoice), getResources().getString(R.string.error));
            return;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only the file name is stored, which is later joined with PathMySound for playback and
        // sharing.
        storyDataSourceDB.updateMyVoiceRecord(idStory, outFilename);
        hideUploadingLoading();
        AppErrorsManager.showCustomErrorDialogNotCancel(DetailsActivity.this, getResources().getString(R.string.Myvoice), getResources().getString(R.string.audiorecordingstoredsuccessfully),
                new InstallCallback() {
                    @Override
                    public void onStatusDone(String status) {
                        // Confirming the success dialog zeroes the counter fields and relaunches
                        // the activity, which then loads the new recording name.
                        sec = min = hr = 0;
                        downTimer.cancel();
                        FinishActivity();
                    }
                });

    }

    /**
     * Stops the loading animation and hides the loading bar, the recording bar and the recorder
     * overlay.
     */
    private void hideUploadingLoading() {
        if (objectAnimator != null) {
            objectAnimator.cancel();
            objectAnimator = null;
        }
        viewLoading.setVisibility(View.INVISIBLE);
        viewLoading.setVisibility(View.GONE);
        linearRecording.setVisibility(View.GONE);
        layout_recorder.setVisibility(View.GONE);
    }

    /**
     * Shows the recording bar and overlay in place of the seekbar.
     */
    private void displayRecordingViews() {
        linearSeekbar.setVisibility(View.GONE);
        linearRecording.setVisibility(View.VISIBLE);
        layout_recorder.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the seekbar again in place of the recording bar and overlay.
     */
    private void hideRecordingView() {
        linearSeekbar.setVisibility(View.VISIBLE);
        linearRecording.setVisibility(View.GONE);
        layout_recorder.setVisibility(View.GONE);
    }


    /**
     * Elapsed recording time shown by handleRecordingCounter; the success dialog in importAudio
     * zeroes them.
     */
    int sec = 0;
    int min = 0;
    int hr = 0;

    /**
     * Shows the recording views and counts up once per second. For example, with sec at 59 the
     * next tick makes it 60, which increments min and resets sec, so the display reads "00:01:00".
     * The fields are zeroed here only when an earlier timer existed.
     */
    private void handleRecordingCounter() {
        displayRecordingViews();
        if (downTimer != null) {
            downTimer.cancel();
            sec = 0;
            min = 0;
            hr = 0;
        }
        // 300,000,000 ms (about 83 hours) makes the CountDownTimer act as an open-ended one-second
        // ticker; onFinish does nothing.
        downTimer = new CountDownTimer(300000000, 1000) {
            public void onTick(long millisUntilFinished) {

                sec++;

                if (sec == 60) {
                    min++;
                    sec = 0;
                }
                if (min == 60) {
                    min = 0;
                    hr++;
                }

                if (hr == 24) {
                    hr = 0;
                }

                textViewRecordingCounter.setText(String.format("%02d:%02d:%02d", hr, min, sec));
                // Label plus three dots goes back to one dot; otherwise a dot is added, so the
                // dots keep cycling.
                if (textViewRecordingText.getText().toString().equalsIgnoreCase(getString(R.string.recording) + "...")) {
                    textViewRecordingText.setText(getString(R.string.recording) + ".");
                } else {
                    textViewRecordingText.setText(textViewRecordingText.getText().toString() + ".");
                }
            }

            public void onFinish() {
            }
        }.start();
    }

    /**
     * Records from the microphone as MPEG-4 with HE-AAC, mono, 44.1 kHz and 96 kbps, into a fixed
     * cache file. Without permission it requests it and leaves recorder as it was.
     */
    private void recordingVoice() {
        //check permission
        if (checkRecordingPermission()) {
            if (recorder != null) {
                // Any earlier recorder is released before a new one takes the microphone.
                recorder.release();
            }
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
                recorder.setAudioChannels(1);
                recorder.setAudioSamplingRate(44100);
                recorder.setAudioEncodingBitRate(96000);
                // Fixed name in the cache folder, so each recording overwrites the last;
                // importAudio copies it out afterwards.
                voiceMediaPath = getApplicationContext().getCacheDir() + File.separator + "mediafile";
                recorder.setOutputFile(voiceMediaPath);
                recorder.prepare();
                recorder.start();
            } catch (IOException e) {
                e.printStackTrace();
                // The recorder is set to null on a failed prepare, which is what
                // handleDownRecording checks before starting the counter.
                recorder.release();
                recorder = null;
            }
        } else {
            requestRecordingPermissions();
        }
    }

    /**
     * Slides the loading view from 150 dp left of the screen to the screen width, one pass per
     * second, repeating until hideUploadingLoading cancels it.
     */
    private void showUploadingLoading() {
        layout_recorder.setVisibility(View.VISIBLE);
        viewLoading.setVisibility(View.VISIBLE);
        objectAnimator = ObjectAnimator.ofFloat(viewLoading, "x", -Utilities.convertDpToPixel(150), Utilities.convertDpToPixel(Utilities.getScreenWidthInDPs(this)));
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.start();

    }

    /**
     * Candidate text being compared in CheckSpokenPart; after the loop it holds the last
     * candidate.
     */
    String spokenText = "";

    /**
     * Builds a free-form recognition request for Arabic ("ar") with a 5000 ms minimum input
     * length, and creates the recognizer with a listener that feeds results to CheckSpokenPart and
     * shows the microphone state.
     */
    private void SetUpSpeekSound() {
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ar");
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 5000);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.app.fluently");


        recognizer = SpeechRecognizer.createSpeechRecognizer(this.getApplicationContext());
        RecognitionListener listener = new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                ArrayList<String> voiceResults = results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // A missing result list counts as a failed attempt. For example, the first three
                // in a row restart listening, and the fourth (count 4 > 3) stops, turns the
                // microphone display off and resets the count.
                if (voiceResults == null) {
                    CountNoResult = CountNoResult + 1;
                    if (CountNoResult > 3) {
                        StopSpeechRecognizer();
                        MicrophoneOff();
                        CountNoResult = 0;
                    } else {
                        StopSpeechRecognizer();
                        StartSpeechRecognizer();
                    }
                } else {
                    CountNoResult = 0;
                    isReadVoice = true;
                    // A real result resets the failure count and is scored against the current
                    // part.
                    CheckSpokenPart(voiceResults);
                }
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
                Log.e("SpeechRecognizer", "Ready for speech");
                MicrophoneOn();
            }

            @Override
            public void onError(int error) {
                // Errors are only logged; listening is not restarted from here.
                Log.e("SpeechRecognizer",
                        "Error listening for speech: " + error);
            }

            @Override
            public void onBeginningOfSpeech() {
                Log.e("SpeechRecognizer", "Speech starting");
            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            @Override
            public void onEndOfSpeech() {
                MicrophoneOff();
            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }

            @Override
            public void onPartialResults(Bundle partialResults) {

            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }
        };
        recognizer.setRecognitionListener(listener);

    }

    /**
     * Stops other audio, starts the dots animation and a long flash animation, then resumes the
     * test clock from the value in the hidden counter view. The parse expects that view to hold
     * digits, which clearTimerTest and TimeThread ensure.
     */
    private void MicrophoneOn() {
        appMp3ManagerHome.stopPlaying();
        RelodeTalk();
        YoYo.with(Techniques.Flash).duration(700).repeat(100).playOn(findViewById(R.id.btn_recognizer_animation));
        btn_recognizer.post(new Runnable() {
            @Override
            public void run() {
                int duration = Integer.parseInt(text_timer_test.getText().toString());
                StartTimer(duration);
                btn_recognizer.setImageResource(R.drawable.ic_mic_on);
                btn_recognizer_animation.setVisibility(View.VISIBLE);
                text_talk.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Stops the test clock and hides the animation and the talk prompt, posted to the main thread.
     */
    private void MicrophoneOff() {
        btn_recognizer.post(new Runnable() {
            @Override
            public void run() {
                StopTimer();
                btn_recognizer.setImageResource(R.drawable.ic_mic_on);
                btn_recognizer_animation.setVisibility(View.GONE);
                text_talk.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Replaces any running dots timer, then adds a dot to the talk prompt each second, going back
     * to one dot after three.
     */
    private void RelodeTalk() {

        if (downTimertext_talk != null) {
            downTimertext_talk.cancel();
        }
        downTimertext_talk = new CountDownTimer(300000000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (text_talk.getText().toString().equalsIgnoreCase(getString(R.string.Talk) + "...")) {
                    text_talk.setText(getString(R.string.Talk) + ".");
                } else {
                    text_talk.setText(text_talk.getText().toString() + ".");
                }
            }

            public void onFinish() {
            }
        }.start();
    }

    /**
     * Posted to the main thread, because SpeechRecognizer methods must be called from the
     * application's main thread.
     */
    private void StartSpeechRecognizer() {
        btn_recognizer.post(new Runnable() {
            @Override
            public void run() {
                recognizer.startListening(intent);
            }
        });
    }

    /**
     * Posted for the same main-thread reason as StartSpeechRecognizer.
     */
    private void StopSpeechRecognizer() {
        btn_recognizer.post(new Runnable() {
            @Override
            public void run() {
                recognizer.stopListening();
            }
        });
    }

    /**
     * Characters deleted by RemoveAllTshKel before any comparison.
     */
    Character[] remove = new Character[]{'\u0650', '\u064f', '\u0653', '\u0670', '\u0652', '\u064c', '\u064d', '\u064b', '\u0651', '\u064e', '.', '\u060c', ':', '\u061b', '?', '\u061f', '-', '"', '!', '{', '}', ')', '('};
    String NewTextStory = "";
    /**
     * Alef forms that RemoveAllTshKel replaces with the plain alef.
     */
    String[] alefForms = new String[]{"\u0625", "\u0622", "\u0623"};

    // strips diacritics and punctuation and normalizes alef variants
    private String RemoveAllTshKel(String story_text) {
        // Each character is removed from the whole text in turn, then each alef form is replaced.
        String newtext = story_text;
        for (Character charChar : remove) {
            newtext = newtext.replace(charChar + "", "");
        }
        for (String charChar : alefForms) {
            newtext = newtext.replace(charChar, "ا");
        }
        Log.e("story_text", newtext + "");
        return newtext;
    }

    /**
     * Replacement words used only when the story id is 7, paired by index with numberDigits.
     */
    String[] numberWords = new String[]{" بخمسة وعشرين ", " خمسة ", " عشرين ", " عشرة "};
    String[] numberDigits = new String[]{"25", "5", "20", "10"};


    /**
     * Indexed by the spoken text's length: [0] for 16 characters or more, [1] for 4 to 15, [2] for
     * fewer than 4.
     */
    Double[] similarityThresholds = new Double[]{
            0.8, 0.8, 0.8
    };

    /**
     * Scores recognizer candidates against the unread rest of the current part and keeps the best
     * one. If the best is above the threshold, it moves the part's after count forward by the
     * number of words spoken and colors those words; every non-match shows the next-word hint.
     */
    private void CheckSpokenPart(List<String> voiceResults) {
        String[] array;
        String bestResult = "";
        int str_char_size = 0;
        Double similarity_all = 0.0;
        // Each candidate is trimmed and scored against the same unread text; the part and its
        // after count do not change during this loop.
        for (int i = 0; i < voiceResults.size(); i++) {
            spokenText = voiceResults.get(i).trim();
            if (story.getId() == 7) {
                // The "25" key must come before "5" and "20". If "5" were replaced first, "25"
                // would become "2" plus the spaced word, and the "25" entry would never match.
                // numberDigits and numberWords are parallel arrays, so index j in one pairs with
                // index j in the other.
                for (int j = 0; j < numberDigits.length; j++) {
                    spokenText = spokenText.replace(numberDigits[j], numberWords[j]);
                }
            }
            str_char_size = spokenText.trim().length();
            // The unread text is the normalized part with its first after words dropped, rebuilt
            // with a space after each word.
            newPart = RemoveAllTshKel(storyPartList.get(index).getPart_text().trim());
            array = newPart.split(" ");
            newPart = "";
            for (int k = 0; k < array.length; k++) {
                if (k >= storyPartList.get(index).getAfter()) {
                    newPart = newPart + array[k] + " ";
                }
            }
            Log.e("newPart", newPart + " ");
            // An empty unread text means the current part has no words left to compare.
            if (newPart.length() > 0) {
                Double similarityValue;
                if (newPart.length() > spokenText.trim().length()) {
                    // If the unread text is longer than the candidate, it is cut to the
                    // candidate's length before comparing. For example, 40 unread characters
                    // against a 12-character candidate compare the first 12 characters only.
                    String newPartNew = newPart.trim().substring(0, str_char_size).replace("أ", "ا");
                    similarityValue = similarity.similarity(newPartNew, spokenText);

                    // The comparison uses <=, so a later candidate with an equal score replaces an
                    // earlier one, and the first candidate is always taken, since the best score
                    // starts at 0.0.
                    if (similarity_all <= similarityValue) {
                        similarity_all = similarityValue;
                        bestResult = spokenText;
                    }
                } else if (newPart.length() <= spokenText.trim().length()) {
                    similarityValue = similarity.similarity(newPart.replace("أ", "ا"), spokenText);

                    if (similarity_all <= similarityValue) {
                        similarity_all = similarityValue;
                        bestResult = spokenText;
                    }
                }
            } else {
                Toast.makeText(DetailsActivity.this, "E N D", Toast.LENGTH_SHORT).show();
            }
        }

        Double similarity_all_ref = 0.9;
        // str_char_size still holds the length of the last candidate in voiceResults, not the best
        // one. All three thresholds currently hold 0.8, so the starting 0.9 is always replaced. A
        // match must be strictly greater than the threshold.
        if (str_char_size < 4) {
            similarity_all_ref = similarityThresholds[2];
        } else if (str_char_size < 16) {
            similarity_all_ref = similarityThresholds[1];
        } else {
            similarity_all_ref = similarityThresholds[0];
        }

        // The score must be strictly above the threshold chosen from the length.
        if (similarity_all > similarity_all_ref) {

            array = bestResult.split(" ");
            // Unread words minus spoken words gives the number of words still left. For example, a
            // 10-word part with after 3 has 7 unread words; a 4-word match leaves 3. String.split
            // drops the trailing empty piece, so the trailing space does not add a word.
            int idNewPartText = newPart.split(" ").length - array.length;

            newPart = RemoveAllTshKel(storyPartList.get(index).getPart_text().trim());
            // The new after count is the part's total words minus those left: 10 - 3 = 7 in the
            // same example.
            int int_final = newPart.split(" ").length - idNewPartText;

            String partText = storyPartList.get(index).getPart_text().trim();
            String[] temp = partText.split(" ");
            String newPText = "";
            for (int k = 0; k < temp.length; k++) {
                if (k >= storyPartList.get(index).getAfter()) {
                    newPText = newPText + temp[k] + " ";
                }
            }

            Log.e("int_final", int_final + " " + newPText);

            // Set to -1 so the increment below brings it to 0 and no hint is shown after a match.
            CountError = -1;
            String[] stringArrayThisStory;
            String[] sub = bestResult.split(" ");
            // The hint takes as many words of the unread original text, with diacritics, as the
            // best candidate had, capped at the number of unread words. In the example these are
            // words 4 to 7.
            if (newPText.split(" ").length >= sub.length) {
                stringArrayThisStory = Arrays.copyOfRange(newPText.split(" "), 0, sub.length);
            } else {
                stringArrayThisStory = Arrays.copyOfRange(newPText.split(" "), 0, newPText.split(" ").length);
            }
            String hintText = "";
            for (int k = 0; k < stringArrayThisStory.length; k++) {
                hintText = hintText + stringArrayThisStory[k] + " ";
            }

            // Stored in memory only; SetUpReceate does not reset after counts, but
            // FinishActivity's relaunch reloads the parts.
            storyPartList.get(index).setAfter(int_final);
            Log.e("getAfter", storyPartList.get(index).getAfter() + ">=" + newPart.split(" ").length);
            // When after reaches the part's word count (for example 3 or more words spoken with 3
            // left), the test moves to the next part.
            if (storyPartList.get(index).getAfter() >= newPart.split(" ").length) {
                // current part fully read, move to the next one
                index = index + 1;
            }

            // Colors the matched words, records the score and moves the underline when a new part
            // starts.
            RepleceHtml(hintText, similarity_all);
        }
        // A non-match goes from 0, 1 or 2 to 1, 2 or 3, so every miss shows the hint; at 3 the
        // count goes back to 0.
        CountError = CountError + 1;
        if (CountError >= 1) {
            ShowHintWords();
        }
        if (CountError >= 3) {
            CountError = 0;
        }
    }

    /**
     * Plays a cue and shows, after 300 ms, only the word at position after in the current part,
     * the next word still to read. A background thread hides it 3.2 s after it was posted.
     */
    private void ShowHintWords() {

        appMp3ManagerHome.palyWinSoundClose(R.raw.win_new_4);
        String partText = storyPartList.get(index).getPart_text().trim();
        String[] temp = partText.split(" ");
        String newPText = "";
        boolean loop = false;
        // hint shows only the next word still to be read
        for (int k = 0; k < temp.length; k++) {

            if (k >= storyPartList.get(index).getAfter()) {
                if (loop == false) {
                    newPText = newPText + temp[k] + " ";
                    loop = true;
                }
            }
        }
        String finalHint = newPText;
        // new Handler() uses the calling thread's looper, which is the main thread here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                text_hint_idea.setVisibility(View.VISIBLE);
                text_hint_idea.setText(finalHint);
            }
        }, 300);

        // The sleep runs off the main thread, and the hiding is posted back through the
        // main-looper handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3200);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            text_hint_idea.setText("");
                            text_hint_idea.setVisibility(View.GONE);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Plays the cue through appMp3Manager and shows a fixed error text for the same 300 ms delay
     * and 3.2 s lifetime as the word hint.
     */
    private void ShowHintError() {
        appMp3Manager.paly(R.raw.win_new_4);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                text_hint_erorr.setVisibility(View.VISIBLE);
                text_hint_erorr.setText(" أخطات ! ");
            }
        }, 300);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3200);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            text_hint_erorr.setText("");
                            text_hint_erorr.setVisibility(View.GONE);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    int oldScroll = 0;
    /**
     * Working HTML of the story with the current markup. When it is empty, each Replece method
     * reloads it from the story's HTML or plain text.
     */
    String FullHtml = "";

    /**
     * Used after a backward jump: it removes earlier play tags and wraps every occurrence of the
     * rebuilt text in the play color.
     */
    private void RepleceHtmlPlayPefor(String myPrText) {
        if (FullHtml.isEmpty()) {
            if (story.getHtml_text() != null) {
                FullHtml = story.getHtml_text();
            } else
                FullHtml = story.getFull_text();
        }
        FullHtml = FullHtml.replace(startHtmlPlay, " ");
        FullHtml = FullHtml.replace(endHtmlPlay, " ");
        String NewText = myPrText.trim();
        FullHtml = FullHtml.replace(NewText, startHtmlPlay + NewText + endHtmlPlay);
        text_full_story.setText(Html.fromHtml(FullHtml + ""));
    }

    /**
     * Unread remainder of the current part, computed in CheckSpokenPart and reused by its scoring
     * step.
     */
    String newPart = "";

    /**
     * Wraps the newly reached part in the play color. The text before the tag goes into the
     * invisible twin view, and the scroll uses its bottom edge; if the tag cannot be found after
     * the replace, the activity relaunches.
     */
    private void RepleceHtmlPlay(String newText_HTML) {
        if (FullHtml.isEmpty()) {
            if (story.getHtml_text() != null) {
                FullHtml = story.getHtml_text();
            } else {
                FullHtml = story.getFull_text();
            }
        }
        FullHtml = FullHtml.replace(startHtmlPlay, " ");
        FullHtml = FullHtml.replace(endHtmlPlay, " ");
        String NewText = newText_HTML.trim();
        // Kept so AddBackGroundColor can find this wrapped part and highlight a word inside it.
        FinalPartStoryHtml = startHtmlPlay + NewText + endHtmlPlay;
        FullHtml = FullHtml.replace(NewText, FinalPartStoryHtml);
        // The two-argument fromHtml with legacy mode is used on Android 7 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text_full_story.setText(Html.fromHtml(FullHtml + "", Html.FROM_HTML_MODE_LEGACY));
        } else {
            text_full_story.setText(Html.fromHtml(FullHtml + ""));
        }

        // The twin view is made INVISIBLE rather than GONE, so it is still laid out and its bottom
        // edge marks where the highlight begins.
        int index_start_remove = FullHtml.indexOf(startHtmlPlay);
        if (index_start_remove != -1) {
            String finalText = FullHtml.substring(0, FullHtml.indexOf(startHtmlPlay));
            text_full_story_sound.setText(Html.fromHtml(finalText + ""));
            text_full_story_sound.setVisibility(View.INVISIBLE);
            nestedScrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ObjectAnimator.ofInt(nestedScrollView, "scrollY", text_full_story_sound.getBottom() - ScrollBottomSize).setDuration(SpeedDuration).start();
                    } else {
                        // Older versions scroll without animation, using a fixed 300 px offset.
                        nestedScrollView.smoothScrollTo(0, text_full_story_sound.getBottom() - 300);
                    }

                }
            });
        }
        else {
            FinishActivity();
        }
    }
    /**
     * Play-colored HTML of the last part reached, set by RepleceHtmlPlay.
     */
    String FinalPartStoryHtml="";
    /**
     * Story id 1 only: highlights, inside the current part, the last word whose start second is
     * below drualtionFinal, falling back to the first word. FullHtml is left unchanged, so the
     * word highlight exists only in the displayed text and each call starts fresh.
     */
    private void AddBackGroundColor(String partText) {

        if (story.getId() == 1) {
            Log.e("wordword", partText + "");
            String wordWordText = "";
            if (wordPartArrayList.size() > 0) {
                wordWordText = wordPartArrayList.get(0).getWord();
            }
            for (int i = 0; i < wordPartArrayList.size(); i++) {
                // The loop keeps overwriting, so the last word already started wins; word order in
                // wordPartArrayList decides which one that is.
                if (wordPartArrayList.get(i).getStart_second() < drualtionFinal) {
                    wordWordText = wordPartArrayList.get(i).getWord();
                    Log.e("wordword", wordWordText + "");
                }
            }
            String newWord_before = FullHtml;
            if (!TextUtils.isEmpty(wordWordText)) {
                String newFullHtml = FullHtml;
                String newPartText;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    newPartText = partText.replace(wordWordText.trim(), startHtmlPlay2 + wordWordText.trim() + endHtml2);
                    newFullHtml = FullHtml.replace(partText, newPartText);
                    text_full_story.setText(Html.fromHtml(newFullHtml + "", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    newPartText = partText.replace(wordWordText.trim(), startHtmlPlay_under2 + wordWordText.trim() + endHtml_under2);
                    newFullHtml = FullHtml.replace(partText, newPartText);
                    text_full_story.setText(Html.fromHtml(newFullHtml + ""));
                }
                Log.e("newFullHtml", newFullHtml + "");
            }
        }
    }

    /**
     * Closes the part's green font, wraps the word in a background span, then reopens the green
     * font so the rest of the part keeps its color.
     */
    String startHtmlPlay2 = "</font> <span  style='background-color:#FCFCE9;'><font color=#F0000000>";
    String endHtml2 = "</font></span> <font color=#5EA304>";


    String text_full_HTML = "";
    /**
     * Miss counter that drives the hints in CheckSpokenPart.
     */
    private int CountError = 0;
    /**
     * Position in storyPartList of the part currently being tested.
     */
    private int index = 0;

    /**
     * Toggles that alternate, per score band, between two sounds and two colors in RepleceHtml.
     */
    private int sound_rand1 = 0;
    private int sound_rand2 = 0;
    private int sound_rand3 = 0;
    private int sound_rand4 = 0;
    /**
     * Font tags for matched words, one per score band; endHtml closes them.
     */
    String startHtml1 = "<font bgcolor=#E6E6FA ; color=#81B938>";
    String startHtml2 = "<font  bgcolor=#E6E6FA ; color=#2874A6>";
    String startHtml3 = "<font   bgcolor=#E6E6FA ; color=#145A32>";
    String startHtml4 = "<font  bgcolor=#E6E6FA ; color=#B03A2E>";
    String endHtml = "</font>";
    /**
     * Empty marker placed after each colored match, so the text before the first marker can be
     * measured for scrolling.
     */
    String span = "<span></span>";
    String startHtmlPlay="<font color=#5EA304>";
    String endHtmlPlay="</font>";

    /**
     * One entry per accepted match, averaged in OpenDialogWin.
     */
    List<Double> similaritysList = new ArrayList<>();

    /**
     * Records the score and colors the matched words inside the underlined current part. It then
     * scrolls to them and, if a new part started, moves the underline to it; once no parts remain,
     * it opens the win dialog.
     */
    private void RepleceHtml(String hintText, Double similaritys) {
        if (FullHtml.isEmpty()) {
            if (story.getHtml_text() != null) {
                FullHtml = story.getHtml_text();
            } else
                FullHtml = story.getFull_text();
        }


        similaritysList.add(similaritys);
        String startHtml = startHtml1;
        int soundIndex = R.raw.good3;


        Log.e("similaritys", similaritys + "");
        // In each of the three upper bands the choice alternates with each match. For example, two
        // 0.95 scores in a row give win_new_1 with startHtml1, then good_work with startHtml2.
        if (similaritys >= 0.93) {

            if (sound_rand1 == 0) {
                sound_rand1 = 1;
                soundIndex = R.raw.win_new_1;
                startHtml = startHtml1;
            } else {
                sound_rand1 = 0;
                soundIndex = R.raw.good_work;
                startHtml = startHtml2;
            }

        } else if (similaritys >= 0.85) {

            if (sound_rand2 == 0) {
                sound_rand2 = 1;
                soundIndex = R.raw.win_new_2;
                startHtml = startHtml1;
            } else {
                sound_rand2 = 0;
                soundIndex = R.raw.good2;
                startHtml = startHtml2;
            }

        } else if (similaritys >= 0.75) {

            if (sound_rand3 == 0) {
                sound_rand3 = 1;
                soundIndex = R.raw.win_new_3;
                startHtml = startHtml1;
            } else {
                sound_rand3 = 0;
                soundIndex = R.raw.very_beautiful;
                startHtml = startHtml3;
            }

        } else if (similaritys < 0.75) {
            soundIndex = R.raw.wonderful;
            startHtml = startHtml4;

        }

        appMp3ManagerHome.palyWinSoundClose(soundIndex);
        text_full_story_sound.setVisibility(View.VISIBLE);

        text_full_HTML = text_full_HTML + " " + hintText;
        // Needs an underlined region in FullHtml, set by RepleceHtmlunderlineHtml; the replacement
        // is limited to the text between the first <u> and the first </u>.
        int first = FullHtml.indexOf("<u>");

        int endF = FullHtml.indexOf("</u>");
        String FullHtmlCurrent = FullHtml.substring(first + 3, endF);
        String FullHtmlNewpart = FullHtmlCurrent.replace(hintText.trim(), startHtml + hintText.trim() + endHtml + " " + span);
        Log.e("resultresult", FullHtmlCurrent + "||" + hintText.trim());
        // Pattern.quote and Matcher.quoteReplacement make both texts literal, so characters in the
        // story that have meaning in regular expressions cannot change the replacement.
        FullHtml = FullHtml.replaceFirst(Pattern.quote(FullHtmlCurrent), Matcher.quoteReplacement(FullHtmlNewpart));

        // Text up to the first span marker fills the invisible twin view, whose bottom edge sets
        // the scroll position.
        String finalText = FullHtml.substring(0, FullHtml.indexOf(span));

        Log.e("StringScroll", finalText + "");
        text_full_story_sound.setText(Html.fromHtml(finalText + ""));
        text_full_story_sound.setVisibility(View.INVISIBLE);
        nestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator.ofInt(nestedScrollView, "scrollY", text_full_story_sound.getBottom() - ScrollBottomSize).setDuration(SpeedDuration).start();
            }
        });

        text_full_story.setText(Html.fromHtml(FullHtml + ""));

        if (OrgenelStory.length() == 0) {
            OpenDialogWin();
        }
        // index is still within the list only while parts remain; after the last part it equals
        // the list size.
        int allPartStory = storyPartList.size() - 1;
        if (allPartStory >= index) {

            int after_index = storyPartList.get(index).getAfter();

            // An after count of 0 at this point means index has just moved to a new part.
            if (after_index == 0) {
                // a new part starts: move the underline to it
                FullHtml = FullHtml.replace(underlineHtml, "");
                FullHtml = FullHtml.replace(underlineHtmlEnd, "");
                RepleceHtmlunderlineHtml(storyPartList.get(index).getPart_text().trim());
            }
        } else {
            OpenDialogWin();
        }

    }

    /**
     * Shows the score dialog and saves the result. The average is 100 times the mean of the
     * scores: for [0.95, 0.85, 0.9] the sum is 2.7, and 100 * 2.7 / 3 = 90, formatted with no
     * decimals as "90".
     */
    private void OpenDialogWin() {
        new AppMp3ManagerHome(this).palyWinSound(R.raw.winning);
        PlayWinAnimation();
        Double avg = 0.0;
        if (similaritysList.size() > 0) {
            for (int j = 0; j < similaritysList.size(); j++) {
                avg = avg + similaritysList.get(j);
            }
        }
        if (avg > 0.0) {
            avg = 100 * avg / similaritysList.size();
        }
        DecimalFormat format = new DecimalFormat("#");
        String avgStr = format.format(avg);
        String drualtion = text_timer_test_view.getText().toString();
        if (drualtion == null) {
            drualtion = "٠٠:٠٠";
        }
        // Saves the score, the shown duration text and the final HTML, which ShowOlodResult shows
        // later through the story fields.
        storyDataSourceDB.updateMyAvg(idStory, avgStr, drualtion, FullHtml);
        layout_dialog.setVisibility(View.VISIBLE);
        TextView text_full_storyDialog = findViewById(R.id.text_full_storyDialog);
        TextView text_avg = findViewById(R.id.text_avg);
        TextView text_close = findViewById(R.id.text_close);
        TextView text_timer = findViewById(R.id.text_timer);
        text_avg.setText(avgStr + "%");
        text_timer.setText(drualtion);
        text_full_storyDialog.setText(Html.fromHtml(FullHtml + ""));
        text_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinishActivity();
            }
        });
    }

    /**
     * Shares the story's saved recording only if one exists, stopping playback first. Missing
     * write permission is requested instead; no recording shows an info dialog.
     */
    private void ShareMp3(String story_my_sound) {
        if (story.getMy_sound() != null) {
            if (checkPermission()) {
                appMp3Manager.stopPlaying();
                appMp3ManagerHome.stopPlaying();
                Toast.makeText(this, "إنتظر قليلا", Toast.LENGTH_SHORT).show();
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                shareMyVoice(story.getMy_sound());
            } else {
                requestReadAndWritePermissions();
            }

        } else
            AppErrorsManager.showCustomErrorDialog(this, getResources().getString(R.string.info), getResources().getString(R.string.Recordstoryshareit));
    }

    private void shareMyVoice(String story_my_sound) {
        // Same folder as PathMySound, joined with the stored file name.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FluentlyVoice/Audio" + "/" + story_my_sound.trim();
        Uri uri = Uri.fromFile(new File(path));
        if (uri != null) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("audio/mp3");
            String shareBody = story.getName() + " تطبيق بطلاقة ";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "تطبيق بطلاقة");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // Gives the receiving app read access to the shared Uri.
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } else {
            Toast.makeText(this, "خطأ غير متوقع", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Copies in 1024-byte chunks until the end of the input; closing both streams is left to the
     * caller.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Shows the stored score, time and result HTML in the same dialog OpenDialogWin uses, without
     * running a test.
     */
    private void ShowOlodResult() {
        if (story != null) {
            new AppMp3ManagerHome(this).palyWinSound(R.raw.winning);
            PlayWinAnimation();
            layout_dialog.setVisibility(View.VISIBLE);
            TextView text_full_storyDialog = findViewById(R.id.text_full_storyDialog);
            TextView text_avg = findViewById(R.id.text_avg);
            TextView text_close = findViewById(R.id.text_close);
            TextView text_timer = findViewById(R.id.text_timer);
            text_avg.setText(story.getAvg() + "%");
            text_timer.setText(story.getTimer() + "");
            text_full_storyDialog.setText(Html.fromHtml(story.getResult_html()));
            text_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FinishActivity();
                }
            });
        }
    }

    /**
     * Underlines every occurrence of the given part text and turns the span markers left by
     * earlier matches into spaces, so the next RepleceHtml finds the first span in the new part.
     */
    private void RepleceHtmlunderlineHtml(String newText_HTML) {
        if (FullHtml.isEmpty()) {
            if (story.getHtml_text() != null) {
                FullHtml = story.getHtml_text();
            } else {
                FullHtml = story.getFull_text();
            }
        }
        String NewText = newText_HTML.trim();
        FullHtml = FullHtml.replace(NewText, underlineHtml + NewText + underlineHtmlEnd);
        FullHtml = FullHtml.replace(span, " ");
        text_full_story.setText(Html.fromHtml(FullHtml + ""));
    }

    /**
     * The first <u> and </u> in FullHtml mark the region RepleceHtml colors.
     */
    String underlineHtml = "<u>";
    String underlineHtmlEnd = "</u>";
    /**
     * Used instead of startHtmlPlay2 and endHtml2 before Android 7, so the word gets an underline
     * and color instead of a background.
     */
    String startHtmlPlay_under2 = "</font> <u'><font color=#2874A6>";
    String endHtml_under2 = "</font></u><font color=#5EA304>";

    /**
     * Streams yellow, green and magenta confetti from a strip just above the view, 300 pieces per
     * second for 5 seconds, each lasting 2 seconds.
     */
    private void PlayWinAnimation() {
        KonfettiView konfettiView = findViewById(R.id.viewKonfetti);
        konfettiView.build()
                .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f)
                .streamFor(300, 5000L);

    }

    /**
     * Creates the sheet hidden with a peek height of 0, so it is seen only when
     * OpenDialogRecording expands it or hidden again by the buttons; the callback does nothing.
     */
    private void SetUpBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from((LinearLayout) findViewById(R.id.bottom_sheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }
}
