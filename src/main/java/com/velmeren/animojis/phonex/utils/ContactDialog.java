/*
 * Builder stores each setting in one Bundle under a fixed key, and build gives that Bundle to a
 * new ContactDialog as its arguments. onCreateDialog reads the settings back from the arguments to
 * color and fill the dialog_contact layout. Because the settings live in the arguments and not in
 * fields, a fragment the framework recreates shows the same look. The button starts a mailto
 * SENDTO intent and then dismisses the dialog.
 */
package com.velmeren.animojis.phonex.utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmeren.animojis.phonex.R;

/**
 * A small dialog that asks the user to write to us: icon and app name, one line, and a button that
 * opens an e-mail to the contact address. Builder's settings travel in the fragment's arguments.
 */
public class ContactDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Bundle.getInt returns 0 for a key that was never set, so a color the Builder skipped
        // comes out as 0, which is fully transparent, and a skipped icon becomes resource id 0.
        int textColor = args.getInt("textColor");

        Dialog dialog = new Dialog(getActivity());
        // This has to come before setContentView, because Android rejects window feature requests
        // made after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact);
        // getBoolean gives false for an unset key, so window animations stay off unless the
        // Builder turned them on.
        if (args.getBoolean("animationsEnabled")) {
            dialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        }

        dialog.findViewById(R.id.contactBody).setBackgroundColor(args.getInt("primaryLightColor"));
        dialog.findViewById(R.id.contactHeader).setBackgroundColor(args.getInt("primaryColor"));
        ((ImageView)dialog.findViewById(R.id.contactIcon)).setImageResource(args.getInt("icon"));
        TextView appName = dialog.findViewById(R.id.contactAppName);
        appName.setText(args.getString("appName"));
        appName.setTextColor(textColor);
        ((TextView)dialog.findViewById(R.id.contactMessage)).setTextColor(textColor);

        Button button = dialog.findViewById(R.id.contactButton);
        StateListDrawable buttonStates = new StateListDrawable();
        // StateListDrawable picks the first state set that matches, and the empty set added next
        // matches every state, so the pressed entry must be added first or it would never show.
        buttonStates.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(args.getInt("buttonPressedColor")));
        buttonStates.addState(new int[] {}, new ColorDrawable(args.getInt("buttonColor")));
        button.setBackground(buttonStates);
        button.setTextColor(textColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + args.getString("contactEmail")));
                // The subject has the form "name (package)": for example, app name X with package
                // p.q gives "X (p.q)".
                email.putExtra(Intent.EXTRA_SUBJECT, args.getString("appName") + " (" + args.getString("packageName") + ")");
                startActivity(email);
                // Dismissing after startActivity closes the dialog once the mail intent has been
                // sent off.
                dismiss();
            }
        });
        return dialog;
    }

    /**
     * Each setter writes into the shared Bundle and returns this, so calls can be chained; the
     * constructor takes the two values the mail subject needs.
     */
    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder(String packageName, String appName) {
            args.putString("packageName", packageName);
            args.putString("appName", appName);
        }

        public Builder setPrimaryColor(int color) {
            args.putInt("primaryColor", color);
            return this;
        }

        public Builder setPrimaryLightColor(int color) {
            args.putInt("primaryLightColor", color);
            return this;
        }

        public Builder setTextColor(int color) {
            args.putInt("textColor", color);
            return this;
        }

        public Builder setIcon(int drawableId) {
            args.putInt("icon", drawableId);
            return this;
        }

        public Builder setAnimationsEnabled(boolean enabled) {
            args.putBoolean("animationsEnabled", enabled);
            return this;
        }

        public Builder setButtonColor(int color) {
            args.putInt("buttonColor", color);
            return this;
        }

        public Builder setButtonPressedColor(int color) {
            args.putInt("buttonPressedColor", color);
            return this;
        }

        public Builder setContactEmail(String email) {
            args.putString("contactEmail", email);
            return this;
        }

        public DialogFragment build() {
            ContactDialog dialog = new ContactDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
