package net.evvotec.sync.ui.config;

import android.content.Context;

/**
 * Settings handed to the link-intent helper's configure() when the main screen leaves or saves
 * its state: the context and two flags, which MainActivity passes as false.
 */
public class ClientConfiguration {
    public final Context context;
    public final boolean fullscreen;
    public final boolean immersive;

    public ClientConfiguration(Context context, boolean fullscreen, boolean immersive) {
        this.context = context;
        this.fullscreen = fullscreen;
        this.immersive = immersive;
    }
}
