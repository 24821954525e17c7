package com.dordafen.travel;

/**
 * When run, calls finishIntro on the MainIntroActivity reached through the given FinishListener.
 */
public final class IntroFinishRunnable implements Runnable {
    public final MainIntroActivity.FinishListener intro;

    public IntroFinishRunnable(MainIntroActivity.FinishListener listener) {
        this.intro = listener;
    }

    public final void run() {
        this.intro.mainIntroActivity.finishIntro();
    }
}
