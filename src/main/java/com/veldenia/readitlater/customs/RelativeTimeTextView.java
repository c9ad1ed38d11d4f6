package com.veldenia.readitlater.customs;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows a reference time relative to now, e.g. "5 minutes ago".
 */
public class RelativeTimeTextView extends TextView {

    public RelativeTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads at minute resolution, so a time five minutes back gives "5 minutes ago". The text is
     * set once and does not update as time passes.
     */
    public void setReferenceTime(long referenceTime) {
        setText(DateUtils.getRelativeTimeSpanString(referenceTime, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS));
    }
}
