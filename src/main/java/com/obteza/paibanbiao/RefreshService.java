/*
 * Serves an empty collection to the widget's grid. The factory reports zero items, so the host
 * never asks for an item view, and the lifecycle callbacks have nothing to load or free.
 */
package com.obteza.paibanbiao;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

/**
 * The adapter service of the widget's gv_view. The days are drawn in the widget's own cells, so
 * the grid has no items.
 */
public class RefreshService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new RemoteViewsFactory() {
            @Override
            public void onCreate() {
            }

            @Override
            public void onDataSetChanged() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public int getCount() {
                // With a count of 0, getViewAt and getItemId are not reached; the values below
                // only fill the interface.
                return 0;
            }

            @Override
            public RemoteViews getViewAt(int position) {
                return null;
            }

            @Override
            public RemoteViews getLoadingView() {
                // null lets the host use its default loading view.
                return null;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }
        };
    }
}
