/*
 * Shows the stories of one category in a paged KKViewPager with a worm dots indicator. The
 * category arrives as JSON in the "str_category" extra, as CategoryActivity sends it, and is
 * parsed back with Gson; its id selects the stories from the database. Tapping a page animates it
 * and opens DetailsActivity with that story's id. Setup plays a title clip for categories 1 to 3
 * unless "SoundCat" is true, and sets the "soundTitle" preference to true here and before each
 * details launch. Home music starts in onResume when "SoundMusic" is false and is stopped on back,
 * pause, stop and destroy.
 */
package com.app.fluently.UI.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.fluently.Callback.OnItemClickListener;
import com.app.fluently.Data.Database.StoryDataSourceDB;
import com.app.fluently.Manager.AppLanguage;
import com.app.fluently.Manager.AppMp3ManagerHome;
import com.app.fluently.Manager.AppMp3ManagerTitle;
import com.app.fluently.Manager.AppPreferences;
import com.app.fluently.Manager.FontManager;
import com.app.fluently.Medols.Category;
import com.app.fluently.Medols.Story;
import com.app.fluently.R;
import com.app.fluently.UI.Adapters.AdapterStory;
import com.app.fluently.UI.Adapters.KKViewPager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StoryListActivity extends AppCompatActivity {
    private KKViewPager view_pager;
    private ImageView img_back;
    private WormDotsIndicator dotsIndicator;
    private List<Story> storyList = new ArrayList<>();
    private StoryDataSourceDB storyDataSourceDB;
    AppMp3ManagerHome appMp3Manager;
    AppMp3ManagerTitle appMp3ManagerTitle;


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        AppLanguage.setContentLang(this);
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
        setContentView(R.layout.activity_story_list);
        FontManager.applyFont(this, findViewById(R.id.layout));
        appMp3Manager = new AppMp3ManagerHome(this);
        // Both players must exist before initSetUp, which may start the title clip on
        // appMp3ManagerTitle.
        appMp3ManagerTitle = new AppMp3ManagerTitle(this);
        initSetUp();

        AppPreferences.saveOrEditBoolean(this,"soundTitle",true);
    }

    private void initSetUp() {
        view_pager = findViewById(R.id.kk_pager);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(view -> onBackPressed());
        dotsIndicator = findViewById(R.id.worm_dots_indicator);

        String str_category = getIntent().getStringExtra("str_category");
        // With no extra, or JSON that parses to null, no stories are loaded and the pager gets no
        // adapter.
        if (str_category != null) {
            //get object
            Category category = new Gson().fromJson(str_category, Category.class);
            if (category != null) {
                storyDataSourceDB = new StoryDataSourceDB(this);
                // The result is passed to the adapter unchecked, and the click listener indexes
                // into it by page position.
                storyList = storyDataSourceDB.getAllStoryById(category.getId());
                boolean isSoundCat= AppPreferences.getBoolean(this,"SoundCat");
                if (!isSoundCat) {
                    // Each id from 1 to 3 has its own raw clip; any other id plays nothing.
                    if (category.getId() == 1) {
                        appMp3ManagerTitle.palyNameGame(R.raw.cat_1);
                    } else if (category.getId() == 2) {
                        appMp3ManagerTitle.palyNameGame(R.raw.cat2);
                    } else if (category.getId() == 3) {
                        appMp3ManagerTitle.palyNameGame(R.raw.cate3);
                    }
                }

                SetValueToViewPager(storyList);

            }
        }
    }

    private void SetValueToViewPager(List<Story> storyList) {
        // Unlike CategoryActivity, this adapter is given the activity itself as its context rather
        // than the application context.
        AdapterStory adapterStory = new AdapterStory(this, storyList, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) throws JSONException, FileNotFoundException {
                btnClickMusicAndAnimation(view);
                GoToDetailsActivity(storyList.get(position).getId());
            }
        });
        view_pager.setAnimationEnabled(true);
        view_pager.setFadeEnabled(true);
        view_pager.setFadeFactor(0.6f);
        view_pager.setAdapter(adapterStory);
        // Attached after setAdapter, because the indicator takes its dot count from the pager's
        // adapter.
        dotsIndicator.setViewPager(view_pager);

    }

    private void btnClickMusicAndAnimation(View v) {
        YoYo.with(Techniques.Tada).duration(200).playOn(v);
    }

    /**
     * The same "soundTitle" value written in onCreate is written again before each launch.
     */
    private void GoToDetailsActivity(int id) {
        AppPreferences.saveOrEditBoolean(this,"soundTitle",true);
        Intent intent = new Intent(getApplicationContext(), DetailsActivity.class);
        intent.putExtra("id", id);
        // Besides the story id under "id", the "action" extra is always 3 from this screen.
        intent.putExtra("action", 3);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        appMp3Manager.stopPlaying();
        appMp3ManagerTitle.stopPlaying();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        appMp3Manager.stopPlaying();
        appMp3ManagerTitle.stopPlaying();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each resume builds a new home player. The category title clip is not replayed on resume;
        // only initSetUp starts it.
        appMp3Manager = new AppMp3ManagerHome(this);
        boolean SoundMusic = AppPreferences.getBoolean(this, "SoundMusic");
        if (!SoundMusic) {
            appMp3Manager.palyMusic(R.raw.sound_home);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        appMp3Manager.stopPlaying();
        appMp3ManagerTitle.stopPlaying();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        appMp3Manager.stopPlaying();
        appMp3ManagerTitle.stopPlaying();
        super.onStop();
    }
}
