/*
 * Subclasses the support-library FileProvider with no added members or overrides.
 */
package cxx.mobi.tools;

public class FileProvider extends android.support.v4.content.FileProvider {
}
