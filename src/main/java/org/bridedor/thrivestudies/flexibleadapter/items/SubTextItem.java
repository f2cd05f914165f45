/*
 * Shows one line of detail text as a sub-item under a header in a FlexibleAdapter list. The header
 * is assigned through setHeader and read back through getHeader.
 */
package org.bridedor.thrivestudies.flexibleadapter.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.bridedor.thrivestudies.R;

public class SubTextItem extends SubItem<SubTextItem.TextViewHolder> {

    private String id;
    private String details;
    /**
     * Null until setHeader is called; getHeader returns whatever was last set.
     */
    IHeader header;

    /**
     * The id is handed to the SubItem constructor, while details is the text the row displays.
     */
    public SubTextItem(String details, String id) {
        super(id);
        this.details = details;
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
    public int getLayoutRes() {
        return R.layout.sub_item_text_row;
    }

    @Override
    public TextViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new TextViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final TextViewHolder holder, int position, List payloads) {
        // Only the text is bound; no click handling is attached here.
        holder.mHeader.setText(details);
    }

    final class TextViewHolder extends FlexibleViewHolder {
        Context mContext;
        TextView mHeader;

        public TextViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mContext = view.getContext();
            mHeader = view.findViewById(R.id.headerText);
        }
    }
}
