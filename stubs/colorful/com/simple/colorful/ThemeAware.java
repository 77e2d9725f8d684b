// Stand-in for the outside theme library com.simple.colorful (day/night themes).
package com.simple.colorful;

import com.simple.colorful.builder.ThemeBuilder;

/**
 * A view added to a ThemeBuilder: it registers its setters in buildTheme and repaints itself in
 * applyTheme whenever the builder applies the theme.
 */
public interface ThemeAware {
    ThemeBuilder buildTheme(ThemeBuilder builder);

    void applyTheme();
}
