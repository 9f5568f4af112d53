/*
 * Feeds an auto image slider with pictures taken from the app's assets, one slide per Images
 * entry. Each slide loads its file from images/story/ and shows the same caption, the title given
 * to the constructor. getCount follows the size of the list held by reference.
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

import com.app.fluently.Medols.Images;
import com.app.fluently.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    private Context context;
    private List<Images> images;
    private String title;

    public SliderAdapter(Context context, List<Images> images ,String title) {
        this.context = context;
        this.images = images;
        this.title=title;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
        // This placeholder caption is replaced by the title further down in the same bind.
        viewHolder.textViewDescription.setText("This is slider item " + position);


        // get(position) throws if position is not below the list size.
        Images model = images.get(position);

        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        try {
            // Image names are resolved under the assets folder images/story/, the same folder the
            // story pager uses.
            istr = assetManager.open("images/story/" + model.getImg());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When the open failed, istr is null here and is passed on unchanged.
        Drawable d = Drawable.createFromStream(istr, null);
        try {
            if (istr != null) istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Every slide shows the same caption; a null title appears as the text "null".
        viewHolder.textViewDescription.setText(""+title);
        viewHolder.imageViewBackground.setImageDrawable(d);
    }

    @Override
    public int getCount() {
        //slider view count could be dynamic size
        return images.size();
    }

    /**
     * Caches the background image and caption views so binding needs no repeated lookups.
     */
    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

         View itemView;
        ImageView imageViewBackground;
        TextView textViewDescription;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }

}
