/*
 * Shows one RecyclerView row per VideosModel, with only its title; the caller sets videosList. The
 * click listener is fixed once per holder, in its constructor. At tap time it finds the video by
 * the holder's current adapter position, then starts VideoPlayerActivity with that video's url.
 */
package com.meltavex.kesarprouser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.activity.VideoPlayerActivity;
import com.meltavex.kesarprouser.model.VideosModel;

import java.util.ArrayList;

/**
 * Lists videos by title. Tapping a row opens VideoPlayerActivity with the video's url as extra.
 */
public class VideosAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater mInflaters;

    /**
     * Must hold only VideosModel items, because both the bind and the click handler cast to that
     * type.
     */
    public ArrayList videosList = new ArrayList();

    public VideosAdapter(Context context) {
        this.context = context;
        mInflaters = LayoutInflater.from(context);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView txtTitle;

        public ViewHolder(View convertView) {
            super(convertView);
            txtTitle = convertView.findViewById(R.id.txtTitle);

            // Only the title text is made clickable, not the whole row.
            txtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time, so a holder reused for another row
                    // opens that row's video, not the one it was created for.
                    VideosModel videosModel = (VideosModel) videosList.get(getAdapterPosition());
                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                    intent.putExtra("url", videosModel.getUrl());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflaters.inflate(R.layout.custom_video, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        final ViewHolder holder = (ViewHolder) holder1;
        final VideosModel videosModel = (VideosModel) videosList.get(position);

        holder.txtTitle.setText(videosModel.getTitle());
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared between rows.
        return position;
    }

    @Override
    public int getItemCount() {
        return videosList.size();
    }
}
