package com.google.android.gms.internal.ads;

import com.game.core.GameBean;

import render.StyledPaint;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The game's paint store (no ads library holds it): g is the bean, h maps paint ids to paints.
 */
public class Gk {
    public final GameBean g;
    public final ConcurrentSkipListMap<Integer, StyledPaint> h = new ConcurrentSkipListMap<>();

    public Gk(GameBean bean) {
        g = bean;
    }
}
