/*
 * Shows one video as a list row under a section header, with the title text and a YouTube
 * thumbnail built from the video ID held in url. A tap opens the video, preferring an installed
 * app that handles the vnd.youtube scheme and otherwise a web watch page.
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

public class RowVideoItem extends SubItem<RowVideoItem.VideoViewHolder> {

    private String url;
    private String title;
    private String section;
    private String order;
    /**
     * Section header this row belongs to, returned and replaced through the overridden getHeader
     * and setHeader; it stays null until setHeader is called.
     */
    IHeader header;

    public RowVideoItem(String url, String section, String order, String parentId) {
        super(parentId);
        this.url = url;
        // Without a title the row's text view is bound to an empty string.
        this.title = "";
        this.section = section;
        this.order = order;
    }

    public RowVideoItem(String url, String title, String section, String order, String parentId) {
        super(parentId);
        this.url = url;
        this.title = title;
        this.section = section;
        this.order = order;
    }

    public String getSection() {
        return section;
    }

    @Override
    public IHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(IHeader header) {
        this.header = header;
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality: a row only equals itself, even when another has the same video and
        // order.
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_row_video;
    }

    public class VideoViewHolder extends FlexibleViewHolder {
        SimpleDraweeView mVideo;
        TextView mTitle;
        Context mContext;

        public VideoViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            mContext = view.getContext();
            mTitle = view.findViewById(R.id.videoTitle);
            mVideo = view.findViewById(R.id.videoImage);
        }

        /**
         * Tries the app URI first; startActivity throws ActivityNotFoundException when no activity
         * handles it, and only then is the web URL opened.
         */
        void watchYoutubeVideo(String id){
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=" + id));
            try {
                mContext.startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                mContext.startActivity(webIntent);
            }
        }
    }

    @Override
    public VideoViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new VideoViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final VideoViewHolder holder, int position, List payloads) {

        holder.mTitle.setText(title);

        Uri uri =  Uri.parse("https://img.youtube.com/vi/" + url + "/0.jpg");
        holder.mVideo.setImageURI(uri);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If user has youtube app, then use the app to watch the video otherwise
                // use the browser app.
                holder.watchYoutubeVideo(url);
            }
        });

    }

}
