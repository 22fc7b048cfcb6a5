package net;

import render.StyledPaint;

import java.io.Serializable;

/** One player in the session map. */
public class ListEntry implements Serializable {
    public int id;
    public String name;
    /** The player's colour, ARGB. */
    public int avatar;
    /** Row of the entry in the last drawn list. */
    public int position;
    /** The list's paint for this entry, made on first draw; it stays on this device. */
    public transient StyledPaint paint;
}
