package net.cybelia.star.content;

import android.support.v4.content.FileProvider;

/**
 * Separate FileProvider subclass so it can be registered under its own name.
 */
public class MyFileProvider extends FileProvider {

}
