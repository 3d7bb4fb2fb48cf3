// Stand-in for the share menu of the maker's share module (not in the sources): a plain list of the
// five targets (0 chat group, 1 Facebook, 2 QQ, 3 WeChat Moments, 4 WeChat); a tap reports the
// target's index and closes the menu.
package net.lannevio.copymaster.service.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lannevio.marketmaster.appdemo2.R;

public class ShareMenuDialog extends Dialog {
    public interface OnItemSelectedListener {
        void onItemSelected(int which);
    }

    private OnItemSelectedListener listener;

    public ShareMenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        String[] targets = context.getResources().getStringArray(R.array.share_menu_targets);
        for (int i = 0; i < targets.length; i++) {
            final int which = i;
            TextView row = new TextView(context);
            row.setText(targets[i]);
            row.setPadding(32, 24, 32, 24);
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onItemSelected(which);
                }
            });
            list.addView(row);
        }
        setContentView(list);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
