import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CommandUtils {
    // Replaces every occurrence of find, taken literally and not as a pattern.
    static String replaceAll(final String text, final String find, final String replacement, final boolean ignoreCase) {
        final int flags = ignoreCase ? Pattern.LITERAL | Pattern.CASE_INSENSITIVE : Pattern.LITERAL;
        return Pattern.compile(find, flags).matcher(text).replaceAll(Matcher.quoteReplacement(replacement));
    }
}
