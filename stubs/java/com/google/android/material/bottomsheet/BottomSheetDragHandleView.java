// Stand-in for Material's bottom-sheet drag handle (not in Material 1.4.0); it performs no accessibility action.
package com.google.android.material.bottomsheet;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public final class BottomSheetDragHandleView {

    public static boolean a(BottomSheetDragHandleView handle, View view, AccessibilityViewCommand.CommandArguments arguments) {
        return false;
    }
}
