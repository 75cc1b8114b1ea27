/*
 * Holds the resume state that lets VastParser.parseVast continue after a suspension, re-entering
 * parseVast with this object.
 */
package app.tracking.events;

/** Suspension state for {@link VastParser#parseVast}. */
public final class ParseVastContinuation extends Td.d_2 {

    public VastParser sequencer;
    /**
     * Holds the value this continuation was resumed with, for parseVast to read.
     */
    public Object result;
    public int flags;

    public final VastParser owner;

    public ParseVastContinuation(VastParser owner, Rd.f continuation) {
        super(continuation);
        this.owner = owner;
    }

    public @Override Object invokeSuspend(Object result) {
        this.result = result;
        // high bit marks a resumed call
        flags |= Integer.MIN_VALUE;
        // Passes owner explicitly, because parseVast is static and needs both the parser and this
        // state.
        return VastParser.parseVast(owner, this);
    }
}
