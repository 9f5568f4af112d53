/*
 * Builds one ViewPager page per Story in the list, filling its category name, title, full text and
 * an optional picture loaded from the app's assets. instantiateItem inflates the page, adds it to
 * the container itself and returns the View as the page key. destroyItem and isViewFromObject both
 * rely on that key being the View. A tap on a page passes its position to the listener given to
 * the constructor.
 */
package com.app.fluently.UI.Adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.fluently.Callback.OnItemClickListener;
import com.app.fluently.Data.Database.ImagesDataSourceDB;
import com.app.fluently.Manager.FontManager;
import com.app.fluently.Medols.Story;
import com.app.fluently.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;

public class AdapterStory extends PagerAdapter {

    Context mContext;
    private LayoutInflater mInflater;
    private List<Story> storyList;
    private OnItemClickListener onItemClickListener;
    private ImagesDataSourceDB imagesDataSourceDB;

    /**
     * The list is stored as given, not copied, so getCount follows whatever the caller later does
     * to it.
     */
    public AdapterStory(Context context, List<Story> storyList, OnItemClickListener onItemClickListener) {
        this.storyList = storyList;
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
        imagesDataSourceDB = new ImagesDataSourceDB(mContext);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The object is the View that instantiateItem returned, so removing it undoes the addView done
     * there.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return storyList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Holds because instantiateItem uses the page View itself as the key object.
        return view.equals(o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container explicitly at the end
        // of instantiateItem.
        View view = mInflater.inflate(R.layout.row_item_story, container, false);

        FontManager.applyFont(mContext, view);
        TextView textView_title = view.findViewById(R.id.row_text_title);
        TextView textView_full_Text = view.findViewById(R.id.row_text_body);
        ImageView imageView_row_img = view.findViewById(R.id.row_img);
        TextView text_name_cat = view.findViewById(R.id.text_name_cat);

        // Concatenating with "" turns a null category name into the text "null", while a null name
        // or full text throws on toString.
        text_name_cat.setText("" + storyList.get(position).getSub_cat_name());
        textView_title.setText("" + storyList.get(position).getName().toString());
        textView_full_Text.setText("" + storyList.get(position).getFull_text().toString());

        String img_story = storyList.get(position).getImg_story();
        // Stories without an image name keep whatever picture the layout defines.
        if (img_story != null) {
            AssetManager assetManager = mContext.getAssets();
            InputStream istr = null;
            try {
                // Image names are relative to the assets folder images/story/.
                istr = assetManager.open("images/story/" + img_story);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If the asset could not be opened, istr is still null and is passed on as null.
            Drawable d = Drawable.createFromStream(istr, null);
            try {
                if (istr != null) istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageView_row_img.setImageDrawable(d);
        }


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The position is fixed when the page is built; checked exceptions from the
                    // listener are only printed.
                    onItemClickListener.onItemClick(v, position);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // PagerAdapter leaves adding the page to the container to instantiateItem.
        container.addView(view);

        return view;
    }


}
