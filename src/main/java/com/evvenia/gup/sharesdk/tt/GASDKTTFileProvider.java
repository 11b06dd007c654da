/*
 * An empty subclass of androidx FileProvider that adds no behaviour of its own.
 */
package com.evvenia.gup.sharesdk.tt;

import androidx.core.content.FileProvider;

public class GASDKTTFileProvider extends FileProvider {
}
