// Stand-in for the vendor UI library's com.coui.appcompat.opensource.COUIOpenSourceStatementAdapter:
// a list of open-source notices read from an asset text file, one entry per blank-line-separated
// block.
package com.coui.appcompat.opensource;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class COUIOpenSourceStatementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<String> entries = new ArrayList<>();

    /** Reads [assetName] (call off the main thread) and shows its entries in [recyclerView]. */
    public void loadContent(RecyclerView recyclerView, String assetName) {
        List<String> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                recyclerView.getContext().getAssets().open(assetName), StandardCharsets.UTF_8))) {
            StringBuilder block = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    if (block.length() > 0) list.add(block.toString());
                    block.setLength(0);
                } else {
                    if (block.length() > 0) block.append('\n');
                    block.append(line);
                }
            }
            if (block.length() > 0) list.add(block.toString());
        } catch (IOException e) {
            list.add(String.valueOf(e.getMessage()));
        }
        recyclerView.post(() -> {
            entries.clear();
            entries.addAll(list);
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int pad = Math.round(16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(entries.get(position));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
}
