/*
 * Declares one no-argument, no-result method named for refreshing text size.
 */
package com.mivonia.professionalChinese.utils;

public interface TextSizeChange {

	void updateTextSize();
}
