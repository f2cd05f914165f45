package org.bridedor.thrivestudies.utils;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.bridedor.thrivestudies.MainActivity;

/**
 * The launcher. It sets up Fresco, which every screen's drawee views need, then opens the main
 * screen and finishes. SettingsActivity restarts the app through here after a language change.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresco may be set up only once per process; a restart after a language change comes
        // here again in the same process.
        if (!Fresco.hasBeenInitialized()) {
            // Java heap buffers and no native code: the native memory chunks and transcoder are
            // not needed to decode the app's PNG and JPEG images.
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(getApplicationContext())
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .build();
            Fresco.initialize(getApplicationContext(), config, null, false);
        }

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
