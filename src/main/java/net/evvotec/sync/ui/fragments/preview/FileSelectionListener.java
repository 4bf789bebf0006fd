/*
 * Receives the listing item now shown by the pager, or null once it detaches.
 */
package net.evvotec.sync.ui.fragments.preview;

import net.evvotec.sync.model.listing.ListingItem;

public interface FileSelectionListener {

    void onFileSelected(ListingItem listingElement);
}
