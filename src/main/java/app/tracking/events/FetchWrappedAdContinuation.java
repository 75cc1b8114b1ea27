package app.tracking.events;

/** Suspension state for {@link VastParser#fetchWrappedAd}. */
public final class FetchWrappedAdContinuation extends Td.d_2 {

    public Object result;
    public int flags;

    public final VastParser owner;

    public FetchWrappedAdContinuation(VastParser owner, Rd.f continuation) {
        super(continuation);
        this.owner = owner;
    }

    public @Override Object invokeSuspend(Object result) {
        // Saved before re-entering fetchWrappedAd, which reads it here. The OR below keeps the low
        // 31 bits, so 3 becomes -2147483645.
        this.result = result;
        // high bit marks a resumed call
        flags |= Integer.MIN_VALUE;
        return owner.fetchWrappedAd(this);
    }
}
