package me.elrania.baseadlibrary.ad.scheme.data;

/** Per-instance flag of a run: true once the instance's result moved the run on. */
public class AdInstanceLoadAndPlayCallbackStatus {
    public boolean hasDealtNext;
}
