/*
 * Callback through which a load hands its list of apps to the listing.
 */
package com.lornevio.lib.appslisting;

import java.util.List;

interface AppListingReceiver {

	void onAppsReceived(List<App> apps);

}
