// Stand-in for the outside theme library com.simple.colorful (day/night themes).
package com.simple.colorful;

import com.simple.colorful.setter.ColorfulSetter;

/**
 * An adapter (or view) whose rows follow the theme: it adds its per-row setters to the list's
 * ColorfulSetter.
 */
public interface Themeable {
    void applyTheme(ColorfulSetter setter);
}
