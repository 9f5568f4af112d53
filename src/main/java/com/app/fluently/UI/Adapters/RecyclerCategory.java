/*
 * Binds a list of categories to a RecyclerView, using a layout id chosen by the caller. Each row
 * shows the category name and a picture read from assets under images/cat/. A tap passes the bound
 * position to the listener. Every position reports its own view type, so a holder is only reused
 * for the same position.
 */
package com.app.fluently.UI.Adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.fluently.Callback.OnItemClickListener;
import com.app.fluently.Manager.FontManager;
import com.app.fluently.Medols.Category;
import com.app.fluently.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;

public class RecyclerCategory extends RecyclerView.Adapter<RecyclerCategory.CustomView> {

    Context context;
    List<Category> mylist;
    private OnItemClickListener listener;
    /**
     * Layout resource inflated for every row; it must contain text_title, text_body and image_row.
     */
    int Layout;


    public RecyclerCategory(Context context, List<Category> list, int Layout, OnItemClickListener listener) {
        this.context = context;
        this.mylist = list;
        this.listener = listener;
        this.Layout = Layout;
    }

    public class CustomView extends RecyclerView.ViewHolder {

        TextView text_body, text_title;
        ImageView image_row;

        public CustomView(View itemView) {
            super(itemView);
            // Fonts are applied once per holder, when the row view is first created, not on each
            // bind.
            FontManager.applyFont(context, itemView);
            text_title = itemView.findViewById(R.id.text_title);
            text_body = itemView.findViewById(R.id.text_body);
            image_row = itemView.findViewById(R.id.image_row);
        }
    }

    @Override
    public CustomView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The parent is passed only for layout parameters; RecyclerView attaches the view itself.
        v = layoutInflater.inflate(Layout, parent, false);
        return new CustomView(v);
    }

    @Override
    public void onBindViewHolder(final CustomView holder, final int position) {

        // Only the title and image are bound; text_body is looked up but left as the layout sets
        // it.
        holder.text_title.setText("" + mylist.get(position).getName());
        Log.e("images", "" + mylist.get(position).getImage());

        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        try {
            // A failed open is printed, leaves istr null and the row without a loaded picture from
            // this asset.
            istr = assetManager.open("images/cat/" + mylist.get(position).getImage());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable d = Drawable.createFromStream(istr, null);
        try {
            if (istr != null) istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.image_row.setImageDrawable(d);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the position captured at bind time; the listener's checked exceptions
                    // are printed, not rethrown.
                    listener.onItemClick(v, position);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mylist.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row a distinct view type, e.g. positions 0 and 3 never
        // share a recycled holder.
        return position;
    }
}
