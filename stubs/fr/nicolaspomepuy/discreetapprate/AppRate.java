/*
 * Replacement for the DiscreetAppRate library, which no registry here serves, with only what
 * HomeActivity calls. It counts launches in the app's SharedPreferences and, from the launch that
 * reaches initialLaunchCount on, shows a small prompt at the bottom of the screen with the given
 * text, a rate button (opens the app's store page) and a close button, until neverShowAgain().
 */
package fr.nicolaspomepuy.discreetapprate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRate {

    private static final String PREFERENCES = "discreet_app_rate";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_NEVER_SHOW = "never_show_again";

    public interface OnShowListener {
        void onRateAppShowing(AppRate rate, View dialogView);

        void onRateAppDismissed();

        void onRateAppClicked();
    }

    private final Activity activity;
    private final SharedPreferences preferences;
    private int initialLaunchCount;
    private AppRateTheme theme = AppRateTheme.DARK;
    private String text;
    private OnShowListener listener;

    private AppRate(Activity activity) {
        this.activity = activity;
        preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static AppRate with(Activity activity) {
        return new AppRate(activity);
    }

    public AppRate initialLaunchCount(int initialLaunchCount) {
        this.initialLaunchCount = initialLaunchCount;
        return this;
    }

    public AppRate theme(AppRateTheme theme) {
        this.theme = theme;
        return this;
    }

    public AppRate text(String text) {
        this.text = text;
        return this;
    }

    public AppRate listener(OnShowListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Counts this launch and shows the prompt once the count reaches initialLaunchCount.
     */
    public void checkAndShow() {
        if (preferences.getBoolean(KEY_NEVER_SHOW, false))
            return;

        int launches = preferences.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        preferences.edit().putInt(KEY_LAUNCH_COUNT, launches).apply();
        if (launches >= initialLaunchCount)
            show();
    }

    public void reset() {
        preferences.edit().putInt(KEY_LAUNCH_COUNT, 0).apply();
    }

    public void neverShowAgain() {
        preferences.edit().putBoolean(KEY_NEVER_SHOW, true).apply();
    }

    private void show() {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final LinearLayout prompt = new LinearLayout(activity);
        prompt.setGravity(Gravity.CENTER_VERTICAL);
        prompt.setBackgroundColor(theme.backgroundColor);

        TextView message = new TextView(activity);
        message.setText(text);
        message.setTextColor(theme.textColor);
        message.setPadding(24, 0, 24, 0);
        prompt.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button rate = new Button(activity);
        rate.setText("Rate");
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(prompt);
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
                if (listener != null)
                    listener.onRateAppClicked();
            }
        });
        prompt.addView(rate);

        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(prompt);
                if (listener != null)
                    listener.onRateAppDismissed();
            }
        });
        prompt.addView(close);

        content.addView(prompt, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (listener != null)
            listener.onRateAppShowing(this, prompt);
    }
}
