/*
 * Shows each access point in the given list as a row with its SSID, and tells the set listener the
 * position of a tapped row. The list is held as given, so the caller's later changes appear once
 * the adapter is notified. A null list shows no rows.
 */
package com.lorsatec.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.p2p.extend.Ex_SWifiAp;
import com.torriza.sighthd.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One row per access point the camera found, showing its SSID; a tap reports the row's position.
 */
public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.ViewHolder> {
    private final List<Ex_SWifiAp> mWifiList;
    private OnActionListener mOnActionListener;

    public WifiListAdapter(List<Ex_SWifiAp> wifiList) {
        mWifiList = wifiList;
    }

    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_select, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The SSID arrives as a zero-padded byte array and is decoded by ssidOf.
        holder.tvSsid.setText(ssidOf(mWifiList.get(position)));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not at bind time, so a row that moved since
            // binding reports its current place. NO_POSITION, for a row being removed, is ignored.
            int pos = holder.getAdapterPosition();
            if (mOnActionListener != null && pos != RecyclerView.NO_POSITION) {
                mOnActionListener.onAction(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWifiList == null ? 0 : mWifiList.size();
    }

    /** The SSID field is zero-padded; only the bytes before the first zero are the name. */
    private static String ssidOf(Ex_SWifiAp ap) {
        int len = 0;
        // Stops at the first zero byte or at the array end. For example, bytes 'C','a','m',0,0
        // give "Cam", and an array with no zero is decoded whole as UTF-8.
        while (len < ap.ssid.length && ap.ssid[len] != 0) {
            len++;
        }
        return new String(ap.ssid, 0, len, StandardCharsets.UTF_8);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvSsid;

        ViewHolder(View itemView) {
            super(itemView);
            tvSsid = itemView.findViewById(R.id.tv_wifi_ssid);
        }
    }

    public interface OnActionListener {
        void onAction(int position);
    }
}
