package app.ui.styles;

/**
 * Stand-in for okio 1.x's Segment as StyleUtils (a copy of okio's SegmentPool) names it: an 8 KiB
 * buffer with read and write positions, linked into the pool. okio's own Segment is package-private,
 * so the copy needs this type of its own.
 */
public final class Segment {
    public final byte[] data = new byte[8192];
    public int pos;
    public int limit;
    public boolean shared;
    public Segment next;
    public Segment prev;
}
