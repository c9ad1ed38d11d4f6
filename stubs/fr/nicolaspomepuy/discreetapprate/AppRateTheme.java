/*
 * Replacement for the DiscreetAppRate library, which no registry here serves: the colours of the
 * rate prompt that AppRate shows.
 */
package fr.nicolaspomepuy.discreetapprate;

import android.graphics.Color;

public enum AppRateTheme {
    DARK(Color.rgb(0x21, 0x21, 0x21), Color.WHITE);

    final int backgroundColor;
    final int textColor;

    AppRateTheme(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }
}
