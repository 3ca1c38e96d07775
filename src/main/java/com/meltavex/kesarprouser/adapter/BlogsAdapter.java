/*
 * Lists blog posts from BlogsModel items in the public blogsList as rows of title, date and
 * thumbnail. Tapping a row opens BlogDetailActivity. The tap handler is attached once per holder
 * and looks up the row's position at click time. It then passes the post's title, image path,
 * description and date as intent extras.
 */
package com.meltavex.kesarprouser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.activity.BlogDetailActivity;
import com.meltavex.kesarprouser.model.BlogsModel;

import java.util.ArrayList;

public class BlogsAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater mInflaters;

    public ArrayList blogsList = new ArrayList();

    public BlogsAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView imgBlog;
        AppCompatTextView txtTitle, txtDate;
        RelativeLayout rlBlog;

        public ViewHolder(View convertView) {
            super(convertView);
            imgBlog = convertView.findViewById(R.id.imgBlog);
            txtTitle = convertView.findViewById(R.id.txtTitle);
            txtDate = convertView.findViewById(R.id.txtDate);
            rlBlog=convertView.findViewById(R.id.rlBlog);

            rlBlog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time rather than captured at bind time,
                    // so the click matches the row the holder is currently showing.
                    BlogsModel blogsModel = (BlogsModel) blogsList.get(getAdapterPosition());
                    Intent intent = new Intent(context, BlogDetailActivity.class);
                    intent.putExtra("title", blogsModel.getTitle());
                    intent.putExtra("image", blogsModel.getImage());
                    intent.putExtra("description", blogsModel.getDescription());
                    intent.putExtra("date", blogsModel.getDate());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflaters.inflate(R.layout.custom_blog, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        final ViewHolder holder = (ViewHolder) holder1;
        final BlogsModel blogsModel = (BlogsModel) blogsList.get(position);

        holder.txtTitle.setText(blogsModel.getTitle());
        holder.txtDate.setText(blogsModel.getDate());

        // The model's image is a path relative to the backend host; it is joined onto that host
        // before Glide loads it into the thumbnail.
        Glide.with(context).load("https://backend.example/" + blogsModel.getImage()).into(holder.imgBlog);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return blogsList.size();
    }
}
