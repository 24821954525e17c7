package com.dordafen.metro;

/**
 * Posts a station redraw onto the UI thread. It does nothing when owner.getActivity() returns null.
 */
public final class MainUiRunnable implements Runnable
{
    public final MetroMapFragment owner;

    public MainUiRunnable(final MetroMapFragment fragment)
    {
        super();
        owner = fragment;
    }

    @Override
    public final void run()
    {
        if(owner.getActivity() != null)
        {
            owner.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run()
                    {
                        owner.redrawStations();
                    }
                });
        }
    }
}
