/*
 * Lists the categories read from the local database in a vertical RecyclerView. Tapping a row
 * plays a short bounce animation on it and opens StoryListActivity, with that category passed as a
 * Gson JSON string. Home background music starts in onResume when the stored "SoundMusic" flag is
 * false. It is stopped from back press, onPause, onStop and onDestroy, so it plays only while this
 * screen is in front.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.fluently.Callback.OnItemClickListener;
import com.app.fluently.Data.Database.CategoryDataSourceDB;
import com.app.fluently.Manager.AppLanguage;
import com.app.fluently.Manager.AppMp3ManagerHome;
import com.app.fluently.Manager.AppPreferences;
import com.app.fluently.Manager.FontManager;
import com.app.fluently.Medols.Category;
import com.app.fluently.R;
import com.app.fluently.UI.Adapters.RecyclerCategory;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CategoryActivity extends AppCompatActivity {
    private ImageView img_back;
    private RecyclerView recyclerView;
    private RecyclerCategory adapter;
    /**
     * Starts as an empty list, but initSetUp replaces it with whatever the database returns, which
     * may be null.
     */
    private List<Category> categoryList = new ArrayList<>();
    private CategoryDataSourceDB categoryDataSourceDB;
    AppMp3ManagerHome appMp3Manager;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        AppLanguage.setContentLang(this);
        // From API 28 the window is laid out without limits and may draw into the short-edge
        // display cutout. Older versions get a full-screen window without a title instead.
        // requestWindowFeature has to run before setContentView, as it does here.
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
        setContentView(R.layout.activity_category);
        FontManager.applyFont(this, findViewById(R.id.layout));
        initSetUp();
        // onResume replaces this instance every time the activity resumes, so this is only the
        // field's first value.
        appMp3Manager = new AppMp3ManagerHome(this);

    }

    private void initSetUp() {
        categoryDataSourceDB = new CategoryDataSourceDB(this);
        categoryList = categoryDataSourceDB.getAllCategory();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(view -> onBackPressed());

        recyclerView = findViewById(R.id.recyclerView);
        // When the database returns null, no adapter is attached and the screen shows an empty
        // list.
        if (categoryList != null) {
            setupRecycler(categoryList);
        }


    }

    public void setupRecycler(List<Category> categoryList) {
        // The click listener captures the parameter list, not the field, so the position it
        // receives indexes the same list the adapter shows.
        adapter = new RecyclerCategory(getApplicationContext(), categoryList, R.layout.row_category, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) throws JSONException, FileNotFoundException {
                btnClickMusicAndAnimation(view);
                GoToStoryList(categoryList.get(position));
            }
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

    }

    /**
     * StoryListActivity reads the "str_category" extra and turns it back into a Category with
     * Gson, so the key and the JSON shape must match on both sides.
     */
    private void GoToStoryList(Category category) {
        Intent intent = new Intent(getApplicationContext(), StoryListActivity.class);
        Gson gson=new Gson();
        String str_category=gson.toJson(category);
        intent.putExtra("str_category",str_category);
        startActivity(intent);
    }

    private void btnClickMusicAndAnimation(View v) {
        // The 200 ms animation is not awaited, so the next activity is started right after it
        // begins.
        YoYo.with(Techniques.Tada).duration(200).playOn(v);
    }

    @Override
    public void onBackPressed() {
        // On a back press stopPlaying runs here and then again from onPause, onStop and onDestroy
        // as the activity finishes.
        appMp3Manager.stopPlaying();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        appMp3Manager.stopPlaying();
        super.onPause();
    }

    @Override
    protected void onResume() {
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
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        appMp3Manager.stopPlaying();
        super.onStop();
    }
}
