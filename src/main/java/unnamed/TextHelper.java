/*
 * Tidies database text for display: trims field values and turns a ';' separated cause list into a
 * bulleted block.
 */
package unnamed;

/**
 * Turns the text stored in FixPro.db into what DTCsActivity shows. Null in gives null out, so a
 * code with no row still ends in the "No Information." texts.
 */
public class TextHelper {

    // Stored text may carry stray spaces or line breaks at its ends
    public static String formatText(String text) {
        if (text == null) {
            return null;
        }
        return text.trim();
    }

    // Causes are stored in one field, separated by ';'. They are shown one a line under a heading.
    public static String formatCauses(String causes) {
        if (causes == null) {
            return null;
        }
        // For example "Vacuum leak; Low fuel pressure" gives "Possible Cause: \n- Vacuum leak\n-
        // Low fuel pressure". String.split drops trailing empty pieces, so a closing ';' adds no
        // empty bullet.
        StringBuilder sb = new StringBuilder("Possible Cause: ");
        for (String cause : causes.split(";")) {
            sb.append("\n- ").append(cause.trim());
        }
        return sb.toString();
    }
}
