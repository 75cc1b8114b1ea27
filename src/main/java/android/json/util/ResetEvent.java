package android.json.util;

public final class ResetEvent extends JsonObjects {
    public ResetEvent() {
        super(null, null, 3, null);
    }
}
