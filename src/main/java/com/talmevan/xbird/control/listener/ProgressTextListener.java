/*
 * Callback that is handed a ProgressBar and a BaseTextView to bind.
 */
package com.talmevan.xbird.control.listener;

import android.widget.ProgressBar;

import com.talmevan.xbird.app.base.BaseTextView;

public interface ProgressTextListener {
    void bindProgress(ProgressBar progressBar, BaseTextView textView);
}
