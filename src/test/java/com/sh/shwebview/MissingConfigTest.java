/*
 * Checks that readConfig returns null when its context has no config.json, using a ContextWrapper
 * that changes only getAssets.
 */
package com.sh.shwebview;

import static org.junit.Assert.assertNull;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.sh.shwebview.utils.CommonUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MissingConfigTest {

    @Test
    public void withoutConfigJsonThereIsNoGameConfig() throws Exception {
        // in a JVM of its own: readConfig keeps the first config it parses
        ContextWrapper noAssets = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                // Returns a freshly constructed AssetManager instead of the application's, so the
                // app's packaged files are out of reach.
                return new AssetManager();
            }
        };
        assertNull(CommonUtilsKt.readConfig(noAssets));
    }
}
