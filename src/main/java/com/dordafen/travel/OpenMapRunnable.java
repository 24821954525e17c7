package com.dordafen.travel;

public final class OpenMapRunnable implements Runnable {
    public final FavoritesFragment fragment;

    @Override
    public final void run() {
        // Nothing is posted when getActivity() returns null. Otherwise the event is sent through
        // runOnUiThread.
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(new PostMapTabEventRunnable());
        }
    }

    public OpenMapRunnable(FavoritesFragment favoritesFragment) {
        this.fragment = favoritesFragment;
    }
}
