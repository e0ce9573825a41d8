// Stand-in for Google Play services' pending result: its callback gets the result at once.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R>
{
    private final R result;
    private final boolean done;

    public OptionalPendingResult(R result, boolean done)
    {
        this.result = result;
        this.done = done;
    }

    public boolean isDone()
    {
        return done;
    }

    public R get()
    {
        return result;
    }

    public void setResultCallback(ResultCallback<R> callback)
    {
        callback.onResult(result);
    }
}
