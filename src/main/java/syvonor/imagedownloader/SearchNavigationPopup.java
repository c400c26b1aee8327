/*
 * Shows a single-choice list dialog: a RecyclerView backed by SearchPopupRecyclerViewAdapter holds
 * the given items and marks the given index as selected. A tap goes to DialogItemClickListener,
 * which calls the caller's listener and then closes the dialog. After show(), the dialog window is
 * resized to 80% of the display width, and its height wraps the content.
 */
package syvonor.imagedownloader;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import syvonor.imagedownloader.adapter.SearchPopupRecyclerViewAdapter;

import java.util.List;

public class SearchNavigationPopup {
    public static void show(Context context, String title, List<String> items, int selectedIndex,
                            SearchPopupRecyclerViewAdapter.OnClickListener listener)
    {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(title);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View searchPopupView = inflater.inflate(R.layout.dialog_search_type, null);
        b.setView(searchPopupView);
        AlertDialog dialog = b.create();

        RecyclerView recyclerView = searchPopupView.findViewById(R.id.search_type_recyclerview);
        SearchPopupRecyclerViewAdapter recyclerViewAdapter = new SearchPopupRecyclerViewAdapter(context);
        recyclerViewAdapter.setSelectedPosition(selectedIndex);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewAdapter.addItems(items);
        // The caller's listener is wrapped so that every item tap also dismisses the dialog, and
        // the caller never has to hold the dialog itself.
        recyclerViewAdapter.setListener(new DialogItemClickListener(listener, dialog));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the window's current attributes first means only the width and height below
        // change.
        params.copyFrom(dialog.getWindow().getAttributes());
        WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowmanager.getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        // set 80% width
        params.width = (int)(p.x * 0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The resized params are applied after show(), so they act on the dialog's window once it
        // is up.
        dialog.show();
        dialog.getWindow().setAttributes(params);
    }

    static class DialogItemClickListener implements SearchPopupRecyclerViewAdapter.OnClickListener {
        final SearchPopupRecyclerViewAdapter.OnClickListener listener;
        final AlertDialog dialog;

        DialogItemClickListener(SearchPopupRecyclerViewAdapter.OnClickListener listener, AlertDialog dialog) {
            this.listener = listener;
            this.dialog = dialog;
        }


        @Override
        public void onItemClick(View item, int position) {
            // The caller's callback runs before dismiss, while the dialog is still showing.
            listener.onItemClick(item, position);
            dialog.dismiss();
        }
    }
}
