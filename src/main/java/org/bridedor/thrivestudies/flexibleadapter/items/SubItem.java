package org.bridedor.thrivestudies.flexibleadapter.items;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Base of the content rows of the lesson and section screens. Each row is built with an id from
 * its screen, e.g. "study-TI3"; subclasses keep their own header for ISectionable.
 */
public abstract class SubItem<VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH>
        implements ISectionable<VH, IHeader> {

    private final String id;

    public SubItem(String id) {
        super();
        this.id = id;
    }

    /**
     * Two rows are the same item when their ids match. Subclasses may override this, as most
     * do with identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubItem)) return false;
        SubItem other = (SubItem) o;
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
