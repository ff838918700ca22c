package com.velsadex.slib.widget;

/**
 * Told when a view's effect (e.g. STipTextView's tip) has played to its end.
 */
public interface SOnEffectPlaying {
    void finished();
}
