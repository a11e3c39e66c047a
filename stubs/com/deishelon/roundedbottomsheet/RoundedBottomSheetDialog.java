/*
 * Replacement for the rounded bottom-sheet library (not served here): material's BottomSheetDialog.
 */
package com.deishelon.roundedbottomsheet;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class RoundedBottomSheetDialog extends BottomSheetDialog {
    public RoundedBottomSheetDialog(Context context) {
        super(context);
    }
}
