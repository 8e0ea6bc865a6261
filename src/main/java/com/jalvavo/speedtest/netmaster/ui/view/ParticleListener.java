/*
 * Single callback that receives one EmojiParticle per call.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import com.jalvavo.speedtest.netmaster.model.EmojiParticle;

public interface ParticleListener {
    void onParticle(EmojiParticle particle);
}
