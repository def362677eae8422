// Stand-in for Android-PickerView (com.bigkoo.pickerview.listener.OnOptionsSelectListener), written from its callers in this tree.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Told the chosen option (options2/options3: always 0 here, one level only) and its row view. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
