package org.bridedor.thrivestudies.home.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.bridedor.thrivestudies.R;

/**
 * Shows the title of each OtherContentItem. It works on the fragment's own list, so changes appear
 * after a notify call.
 */
public class NavigationItemAdapter extends RecyclerView.Adapter<NavigationItemAdapter.ViewHolder> {

    private ItemClickListener mClickListener;

    private LayoutInflater mInflater;
    private ArrayList<OtherContentItem> mData;

    // ============================================================================
    //    Constructors
    // ============================================================================

    // data is passed into the constructor
    NavigationItemAdapter(Context context, ArrayList<OtherContentItem> data) {
        this.mInflater = LayoutInflater.from(context);
        // The list is shared with the caller, not copied.
        this.mData = data;
    }

    // ============================================================================
    //    Override Methods
    // ============================================================================

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.navigation_row_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OtherContentItem currentItem = mData.get(position);
        holder.rowTitle.setText(currentItem.title);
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
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // the drawer fragment implements this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView rowTitle;

        ViewHolder(View itemView) {
            super(itemView);
            rowTitle = itemView.findViewById(R.id.rowTitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout update is
            // pending. The value is passed on unchanged, and the listener indexes its list with
            // it.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

}
