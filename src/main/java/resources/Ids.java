package resources;

public final class Ids {
    public static final int languageList = R.id.consent_language_list;
}
