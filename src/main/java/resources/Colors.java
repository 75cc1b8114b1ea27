package resources;

public final class Colors {
    public static final int textDefault = R.color.consent_text_default;
}
