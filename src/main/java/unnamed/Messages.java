package unnamed;

/**
 * Hands back the text that it is given.
 */
public final class Messages {
    private Messages() {
    }

    /**
     * All three return the argument as is, null included.
     */
    public static String decode(String text) {
        return text;
    }

    public static String resolve(String text) {
        return text;
    }

    public static String get(String text) {
        return text;
    }
}
