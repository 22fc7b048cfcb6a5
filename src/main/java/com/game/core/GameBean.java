package com.game.core;

import com.google.android.gms.internal.ads.Gk;

import image.ImageLoader;
import render.DisplayScale;

/**
 * What the scenes and sprites share: the display scale, the image and paint stores, the network
 * endpoints, the table settings and the seats.
 */
public class GameBean {
    public DisplayScale displayScale;
    public ImageLoader imageLoader;
    public Gk paintStore;
}
