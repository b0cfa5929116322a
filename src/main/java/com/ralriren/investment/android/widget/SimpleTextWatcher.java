package com.ralriren.investment.android.widget;

/**
 * The widget-package name of {@link com.ralriren.investment.android.common.SimpleTextWatcher}
 * (empty TextWatcher callbacks); EmptyTextWatcher and the ui screens extend it.
 */
public class SimpleTextWatcher extends com.ralriren.investment.android.common.SimpleTextWatcher {
}
