package com.ralnoro.tools.webappconfig.propertymgmt;

import com.ralnoro.tools.webappconfig.util.Localization;

import java.text.Collator;
import java.util.Comparator;

/**
 * Defines the comparison rules used by {@link PropertyMap} to order its properties.
 * This object orders properties by:
 * <ol>
 * <li>longest to shortest name, which corresponds to the longest to shortest qualified key (i.e., dotted segments)</li>
 * <li>alphabetically (using the default locale)</li> 
 * </ol>
 */
final class PropertyComparator implements Comparator {

    /**
     * Collator used for string comparisons.
     */
    private Collator _localizedCollator;

    /**
     * Constructs an instance.
     */
    public PropertyComparator() {
        _localizedCollator = Localization.getCollator();
    }

    /**
     * This method is provided specifically so that that PropertyComparator can
     * be used independently of PropertyMap. The objects compared must be Strings.
     * The rules used for ordering are documented at the start of this class definition.
     */
    public int compare(String source, String target) {
        int sourceLen = source.length();
        int targetLen = target.length();
        // Longer strings sort first: lengths 5 and 3 give 3 - 5 = -2, so the 5-character string
        // comes before the 3-character one.
        int delta = targetLen - sourceLen;
        if (delta == 0)
        {
            // Equal lengths fall back to the locale collator, so strings the collator treats as
            // equal compare as 0.
            delta = _localizedCollator.compare(source, target);
        }
        return delta;
    }

    /**
     * The Comparator entry point; both arguments must be Strings, otherwise the cast throws
     * ClassCastException.
     */
    public int compare(Object o1, Object o2) {
        String source = (String)o1;
        String target = (String)o2;
        int delta = target.length() - source.length();  // Essentially lexical length
        if (delta == 0) {
            delta = _localizedCollator.compare(source, target);  // But this is for lexical match
        }
        return delta;
    }
}
