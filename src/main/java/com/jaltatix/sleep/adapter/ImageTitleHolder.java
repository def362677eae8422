/*
 * Holds the image, title and date views of one RecyclerView row, each looked up once by id when
 * the holder is built. The title id comes from the library module's R class and the other two from
 * the app's.
 */
package com.jaltatix.sleep.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatix.sleep.R;

public class ImageTitleHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public TextView title;
    public TextView date;

    public ImageTitleHolder(View itemView) {
        super(itemView);
        this.imageView = itemView.findViewById(R.id.iv_img);
        this.title = itemView.findViewById(zzw.library.R.id.tv_title);
        this.date=itemView.findViewById(R.id.tv_date);
    }
}
