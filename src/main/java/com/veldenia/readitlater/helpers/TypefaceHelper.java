package com.veldenia.readitlater.helpers;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The Roboto styles the screens use, taken from the system's sans-serif families.
 */
public class TypefaceHelper {

    public TypefaceHelper(Context context) {
    }

    public Typeface getRobotoLight() {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public Typeface getRobotoBold() {
        // Bold comes from the plain sans-serif family. The other two styles use sans-serif-light.
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public Typeface getRobotoLightItalic() {
        return Typeface.create("sans-serif-light", Typeface.ITALIC);
    }
}
