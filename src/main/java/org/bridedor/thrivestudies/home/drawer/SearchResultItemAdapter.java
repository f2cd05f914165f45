/*
 * Shows search results in a RecyclerView, one row per SearchResultItem, with title, description
 * and a series subtitle worded for the language given at construction. The list it shows is owned
 * and changed by the caller, which must call notify after each change. A tap on a row is passed to
 * the ResultClickListener as the row's adapter position.
 */
package org.bridedor.thrivestudies.home.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.bridedor.thrivestudies.R;

public class SearchResultItemAdapter extends RecyclerView.Adapter<SearchResultItemAdapter.ViewHolder> {

    private ResultClickListener mClickListener;

    private LayoutInflater mInflater;
    private ArrayList<SearchResultItem> mData;
    private String activeLanguage;

    // ============================================================================
    //    Constructors
    // ============================================================================

    // data is passed into the constructor
    SearchResultItemAdapter(Context context, ArrayList<SearchResultItem> data, String language) {
        this.mInflater = LayoutInflater.from(context);
        // Keeps the caller's list, not a copy, so rows reflect that list once it has been
        // notified.
        this.mData = data;
        // Compared with exact lowercase tags in onBindViewHolder.
        this.activeLanguage = language;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.search_result_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SearchResultItem currentItem = mData.get(position);
        holder.resultTitle.setText(currentItem.getTitle());
        holder.resultDescription.setText(currentItem.getDescription());
        String seriesSubtitle;

        // Matching is exact: "es" gets Spanish, but "es-mx" or any tag not listed falls through
        // default to the English "From the X Series".
        switch(activeLanguage) {
            default:
            case "en":
                seriesSubtitle = "From the " + currentItem.getSeriesName() + " Series";
                break;
            case "es":
                seriesSubtitle = "De la serie " + currentItem.getSeriesName();
                break;
            case "ru":
                seriesSubtitle = "Из серии " + currentItem.getSeriesName();
                break;
            case "sq":
                seriesSubtitle = "Nga seritë " + currentItem.getSeriesName();
                break;
            case "vi":
                seriesSubtitle = "Từ loạt bài học " + currentItem.getSeriesName();
                break;
            case "zh-cn":
                // The two Chinese tags differ only in the simplified or traditional form of the
                // same subtitle.
                seriesSubtitle = "取自" + currentItem.getSeriesName() + " 系列课程。";
                break;
            case "zh-tw":
                seriesSubtitle = "取自" + currentItem.getSeriesName() + " 系列課程。";
                break;
        }

        holder.resultSeriesName.setText(seriesSubtitle);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // ============================================================================
    //    Setters
    // ============================================================================

    // allows clicks events to be caught
    void setClickListener(ResultClickListener resultClickListener) {
        this.mClickListener = resultClickListener;
    }

    // the drawer fragment implements this method to respond to click events
    public interface ResultClickListener {
        /**
         * The position comes from getAdapterPosition at the moment of the tap.
         */
        void onResultClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView resultTitle;
        TextView resultDescription;
        TextView resultSeriesName;

        ViewHolder(View result) {
            super(result);
            resultTitle = result.findViewById(R.id.resultTitle);
            resultDescription = result.findViewById(R.id.resultDescription);
            resultSeriesName = result.findViewById(R.id.resultSeriesName);
            result.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row with no listener set ignores taps.
            if (mClickListener != null) mClickListener.onResultClick(view, getAdapterPosition());
        }
    }
}
