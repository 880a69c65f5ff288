/*
 * Callback for a dialog's OK key, fired with or without an accompanying object.
 */
package com.dalretra.book.c000000283824.listeners;

public interface OnDialogOKListner {

    void onOKKeyDown();

    void onOKKeyDown(Object filePath);
}
