/*
 * Over-scroll listener with no members of its own; each route page's MyScrollView gets one.
 */
package com.dordafen.metro;

public final class SlideDownScrollListener implements MyScrollView.OverScrolledListener
{
}
