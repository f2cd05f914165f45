/*
 * Flexible adapter over a mixed list of items; it passes the listeners object and true straight to
 * the FlexibleAdapter constructor.
 */
package org.bridedor.thrivestudies.flexibleadapter;

import androidx.annotation.NonNull;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class ExampleAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    public ExampleAdapter(@NonNull List<AbstractFlexibleItem> items, @androidx.annotation.Nullable Object listeners) {
        super(items, listeners, true);
    }
}
