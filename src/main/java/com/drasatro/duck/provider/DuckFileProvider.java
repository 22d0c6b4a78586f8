/*
 * An empty subclass of AndroidX FileProvider, giving the app its own provider class.
 */
package com.drasatro.duck.provider;

import androidx.core.content.FileProvider;

public class DuckFileProvider extends FileProvider {
}
