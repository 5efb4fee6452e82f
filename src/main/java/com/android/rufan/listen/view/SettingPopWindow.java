package com.android.rufan.listen.view;

import android.widget.PopupWindow;

/**
 * The option menu of a singer's page (share the card, report, block). The page only keeps a
 * field of this type and never opens it.
 */
public class SettingPopWindow extends PopupWindow {
}
