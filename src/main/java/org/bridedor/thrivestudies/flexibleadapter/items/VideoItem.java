/*
 * Supplies a video row to a FlexibleAdapter list. The stored id builds both the preview image
 * address and the address a tap opens, and the title goes into the row's title view. The nested
 * view holder loads the image through a SimpleDraweeView and starts the playback intents.
 */
package org.bridedor.thrivestudies.flexibleadapter.items;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.bridedor.thrivestudies.R;

public class VideoItem extends SubItem<VideoItem.VideoViewHolder> {

    /**
     * url holds a video id rather than a full address; it is appended to the image path, the watch
     * address and the vnd.youtube scheme.
     */
    private String url, title, section;
    private String order;
    IHeader header;

    /**
     * This form takes no title, so the title view is blank when bound.
     */
    public VideoItem(String url, String section, String order, String id){
        super(id);
        this.url = url;
        this.title = "";
        this.section = section;
        this.order = order;
    }

    public VideoItem(String url, String title, String section, String order, String id){
        super(id);
        this.url = url;
        this.title = title;
        this.section = section;
        this.order = order;
    }

    public String getSection() { return section; }

    @Override
    public IHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(IHeader header){this.header = header;}

    @Override public int getLayoutRes() {
        return R.layout.item_row_large_video;
    }

    @Override public VideoViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new VideoViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final VideoViewHolder holder, final int position, List payloads) {

        // The preview image is fetched from the YouTube image host by id; for id abc the path ends
        // in /vi/abc/0.jpg.
        String imageUri = "https://img.youtube.com/vi/" + url + "/0.jpg";
        holder.mTitle.setText(title);

        Uri uri = Uri.parse(imageUri);
        holder.mVideo.setImageURI(uri);

        holder.itemView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                holder.watchYoutubeVideo(url);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality, so only the same instance counts as equal.
        return this == o;
    }

    public class VideoViewHolder extends FlexibleViewHolder {

        TextView mTitle;
        SimpleDraweeView mVideo;
        Context mContext;

        public VideoViewHolder(View view, FlexibleAdapter adapter){
            super(view, adapter);
            mContext = view.getContext();
            mTitle = view.findViewById(R.id.videoTitle);
            mVideo = view.findViewById(R.id.videoImage);
        }

        // Opens the video in the YouTube app, falling back to the browser
        void watchYoutubeVideo(String id){
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
            try {
                // startActivity throws ActivityNotFoundException when no app handles the
                // vnd.youtube scheme, and the web address is opened instead.
                mContext.startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                mContext.startActivity(webIntent);
            }
        }

    }
}
