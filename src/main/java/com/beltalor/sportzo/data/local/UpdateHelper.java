/*
 * Builds and shows a non-cancelable update dialog from an UpdateConfig. It fills in the title,
 * message, bullet points and running version name, then wires the update, website and later
 * buttons. Both link buttons go through openUrl, which normalises the address and reports problems
 * with a toast. When force_update is 1 the later button is hidden, and the two link buttons only
 * open links, so none of the dialog's buttons dismisses it.
 */
package com.beltalor.sportzo.data.local;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.beltalor.sportzo.R;
import com.beltalor.sportzo.data.model.UpdateConfig;
import com.google.android.material.button.MaterialButton;

public class UpdateHelper {

    public static void showUpdateDialog(Activity activity, UpdateConfig cfg, int currentVersionCode, String currentVersionName) {

        View view = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_update, null, false);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMsg = view.findViewById(R.id.tvMsg);
        TextView tvPoints = view.findViewById(R.id.tvPoints);
        TextView tvVer = view.findViewById(R.id.tvVersion);

        MaterialButton btnUpdate = view.findViewById(R.id.btnUpdate);
        MaterialButton btnWeb = view.findViewById(R.id.btnWeb);
        MaterialButton btnLater = view.findViewById(R.id.btnLater);

        // ---------- Data bind ----------
        tvTitle.setText(cfg.title == null ? "Update Available" : cfg.title);
        tvMsg.setText(cfg.message == null ? "" : cfg.message);

        // points (multi-line bullet points)
        String points = cfg.points == null ? "" : cfg.points.trim();
        if (!points.isEmpty()) {
            // Splits on LF or CRLF, drops blank lines, and trims each kept line before prefixing a
            // bullet. For example "Fixes\r\n\r\n  Faster load" becomes two bullet lines, "• Fixes"
            // and "• Faster load".
            String[] lines = points.split("\\r?\\n");
            StringBuilder sb = new StringBuilder();
            for (String l : lines) {
                String t = l.trim();
                if (!t.isEmpty()) sb.append("• ").append(t).append("\n");
            }
            // The final trim removes the newline left after the last bullet.
            tvPoints.setText(sb.toString().trim());
        } else {
            tvPoints.setText("");
        }

        tvVer.setText("Version: " + currentVersionName);

        // ---------- Dialog ----------
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .create();

        // Any other value, including 0 when the JSON has no force_update key, keeps the later
        // button visible and dismissing.
        boolean force = cfg.force_update == 1;

        // ---------- Actions ----------
        btnUpdate.setOnClickListener(v -> openUrl(activity, cfg.update_url));

        btnWeb.setOnClickListener(v -> openUrl(activity, cfg.website_url));

        if (force) {
            btnLater.setVisibility(View.GONE);
        } else {
            btnLater.setVisibility(View.VISIBLE);
            btnLater.setOnClickListener(v -> dialog.dismiss());
        }

        dialog.show();

        // transparent window background
        if (dialog.getWindow() != null) {
            // Makes the dialog window background transparent so only the inflated layout draws.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private static void openUrl(Activity a, String url) {
        if (url == null) url = "";
        url = url.trim();
        if (url.isEmpty()) {
            Toast.makeText(a, "Link not set", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        try {
            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(a, "Cannot open link", Toast.LENGTH_SHORT).show();
        }
    }
}
