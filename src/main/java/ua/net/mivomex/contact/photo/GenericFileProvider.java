/*
 * Subclasses the AndroidX FileProvider unchanged, giving the app its own provider class.
 */
package ua.net.mivomex.contact.photo;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
