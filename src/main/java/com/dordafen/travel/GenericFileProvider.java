/*
 * Exposes androidx FileProvider under this app's own class name, adding no behaviour.
 */
package com.dordafen.travel;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
