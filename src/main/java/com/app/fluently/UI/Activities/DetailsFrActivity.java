/*
 * Shows one story chosen by the "id" intent extra. The story and its images are loaded from the
 * database, and the images go into a slider captioned with the story name. One of three fragments
 * (listen, my voice, exam) fills the R.id.fragment container, and the three buttons swap it
 * through openFragment. The screen is kept on while the activity is visible, and getIdStory
 * exposes the id, which stays -1 when no id arrived.
 */
package com.app.fluently.UI.Activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.app.fluently.Data.Database.ImagesDataSourceDB;
import com.app.fluently.Data.Database.StoryDataSourceDB;
import com.app.fluently.Manager.AppLanguage;
import com.app.fluently.Manager.FontManager;
import com.app.fluently.Medols.Images;
import com.app.fluently.Medols.Story;
import com.app.fluently.R;
import com.app.fluently.UI.Adapters.SliderAdapter;
import com.app.fluently.UI.Fragments.ExamFragment;
import com.app.fluently.UI.Fragments.ListenStroyFragment;
import com.app.fluently.UI.Fragments.MyVoiceFragment;
import com.smarteist.autoimageslider.SliderView;

import java.util.List;

public class DetailsFrActivity extends AppCompatActivity implements View.OnClickListener {
    private SliderView sliderView;
    Button btn_myvoice, btn_exam, btn_listen;
    private int idStory = -1;
    Story story = null;
    private StoryDataSourceDB storyDataSourceDB;
    private ImagesDataSourceDB imagesDataSourceDB;

    public int getIdStory() {
        return idStory;
    }

    public void setIdStory(int idStory) {
        this.idStory = idStory;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_details_fr);
        FontManager.applyFont(this, findViewById(R.id.layout));
        initSetUp();
    }

    public void openFragment(Fragment fragment) {
        // replace removes whatever fragment is in the container, so only one tab exists at a time.
        // Each switch starts a fresh instance that keeps no state from the last one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
    }


    private void initSetUp() {
        sliderView = findViewById(R.id.imageSlider);

        btn_myvoice = findViewById(R.id.btn_myvoice);
        btn_exam = findViewById(R.id.btn_exam);
        btn_listen = findViewById(R.id.btn_listen);

        btn_myvoice.setOnClickListener(this);
        btn_exam.setOnClickListener(this);
        btn_listen.setOnClickListener(this);


        // This local shadows the field, which only changes through setIdStory below.
        int idStory = getIntent().getIntExtra("id", -1);
        storyDataSourceDB = new StoryDataSourceDB(this);
        imagesDataSourceDB = new ImagesDataSourceDB(this);
        if (idStory != -1) {
            story = storyDataSourceDB.getStoryById(idStory);
            // Stored before the lookup result is checked, so getIdStory returns the requested id
            // even when no story matches it.
            setIdStory(idStory);
            if (story != null) {
                setIdStory(story.getId());
                List<Images> imagesList = imagesDataSourceDB.getAllImagesById(story.getId());
                if (imagesList != null) {
                    // The slider gets an adapter only when at least one image exists; otherwise it
                    // stays empty.
                    if (imagesList.size() > 0) {
                        SlideImages(imagesList, story.getName());

                    }
                }
            }
            // Listen is the default tab. It opens for any id other than -1, whether or not the
            // story was found, unless a tab was restored with the recreated activity.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment) == null)
                openFragment(new ListenStroyFragment());
        }
    }


    private void SlideImages(List<Images> imagesList, String nameStory) {
        SliderAdapter adapter = new SliderAdapter(getApplicationContext(), imagesList, nameStory);
        sliderView.setSliderAdapter(adapter);

    }



    @Override
    public void onClick(View v) {
        // Pressing the button of the tab already shown still replaces it with a new instance.
        switch (v.getId()) {
            case R.id.btn_myvoice:
                openFragment(new MyVoiceFragment());
                break;

            case R.id.btn_exam:
                openFragment(new ExamFragment());
                break;
            case R.id.btn_listen:
                openFragment(new ListenStroyFragment());
                break;
        }
    }
}
