package unnamed;

public final class StringParsing {
    private StringParsing() {}

    /** The decimal int in text, or null when the text is not one. */
    public static Integer toIntOrNull(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
