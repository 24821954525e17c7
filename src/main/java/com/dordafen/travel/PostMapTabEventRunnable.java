package com.dordafen.travel;

public final class PostMapTabEventRunnable implements Runnable {
    @Override
    public final void run() {
        // Sends the "tab.map" EventMessage. OpenMapRunnable runs this on the UI thread.
        ya.b_2.b().f(new EventMessage("tab.map"));
    }
}
