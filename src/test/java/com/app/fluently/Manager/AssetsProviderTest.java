/*
 * Checks the content provider registered under the com.app.fluently.assets authority. The provider
 * maps a content URI's path onto the file of the same path in the app's assets. Its descriptor
 * must match the asset's own length and offset. A URI with no path must fail with
 * FileNotFoundException.
 */
package com.app.fluently.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class AssetsProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theRegisteredProviderOpensAnAssetByItsPath() throws Exception {
        assertNotNull(app.getPackageManager().resolveContentProvider("com.app.fluently.assets", 0));
        // try-with-resources closes both descriptors even when an assertion fails.
        try (AssetFileDescriptor opened = app.getContentResolver().openAssetFileDescriptor(
                Uri.parse("content://com.app.fluently.assets/mp3/story1.mp3"), "r");
             AssetFileDescriptor asset = app.getAssets().openFd("mp3/story1.mp3")) {
            // Equal length and start offset show that both descriptors cover the same bytes of the
            // packaged asset.
            assertEquals(asset.getLength(), opened.getLength());
            assertEquals(asset.getStartOffset(), opened.getStartOffset());
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void aUriWithoutAPathIsNotFound() throws Exception {
        app.getContentResolver().openAssetFileDescriptor(Uri.parse("content://com.app.fluently.assets"), "r");
    }
}
