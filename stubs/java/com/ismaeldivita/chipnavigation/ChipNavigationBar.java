/*
 * Stand-in for com.ismaeldivita.chipnavigation.ChipNavigationBar (not served by the registries):
 * a row with one tab a menu item, read from app:cnb_menuResource, with only the members the app
 * calls. Choosing a tab selects it and tells the listener.
 */
package com.ismaeldivita.chipnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class ChipNavigationBar extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(int id);
    }

    private OnItemSelectedListener listener;

    public ChipNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("cnb_menuResource", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        int menuRes = a.getResourceId(0, 0);
        a.recycle();
        Menu menu = new PopupMenu(context, this).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView tab = new TextView(context);
            tab.setId(item.getItemId());
            tab.setText(item.getTitle());
            tab.setGravity(Gravity.CENTER);
            // the chosen tab stands out: white on pink, the others dark grey on none
            int[][] states = {{android.R.attr.state_selected}, {}};
            tab.setTextColor(new ColorStateList(states, new int[]{Color.WHITE, Color.DKGRAY}));
            StateListDrawable background = new StateListDrawable();
            background.addState(states[0], new ColorDrawable(0xFFE91E63));
            tab.setBackground(background);
            tab.setOnClickListener(v -> setItemSelected(v.getId(), true));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setItemSelected(int id, boolean isSelected) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(isSelected && getChildAt(i).getId() == id);
        }
        if (isSelected && listener != null) {
            listener.onItemSelected(id);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
