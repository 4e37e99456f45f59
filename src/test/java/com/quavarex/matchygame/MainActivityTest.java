/*
 * Checks the main menu's two buttons: Play must start GameActivity, and the suggestion dialog must
 * either hand a filled-in email, wrapped in a chooser, to another app or refuse an empty
 * suggestion with a toast. A fresh menu is built before each test, and the dialog is reached
 * through the platform fragment manager by its tag.
 */
package com.quavarex.matchygame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity menu;

    @Before
    public void startMenu() {
        menu = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void playStartsTheGame() {
        menu.findViewById(R.id.button_play).performClick();
        // Robolectric records started intents rather than launching them; this takes the next one,
        // or null if there is none.
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void sendingASuggestionAsksForAnEmailChooser() {
        AlertDialog dialog = openSuggestionDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_feature_suggestion)).setText("More colours");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the started intents are read.
        ShadowLooper.idleMainLooper();

        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the email intent as its EXTRA_INTENT, so the address, subject and text
        // are read from that.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"suggestions@studio.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(Ver 1.1)"));
        assertEquals("More colours", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void sendingAnEmptySuggestionAsksForOne() {
        openSuggestionDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Null means no intent was recorded, so no chooser opened.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("Please enter a suggestion.", ShadowToast.getTextOfLatestToast());
    }

    private AlertDialog openSuggestionDialog() {
        menu.findViewById(R.id.button_suggest).performClick();
        ShadowLooper.idleMainLooper();
        // The same tag that MainActivity shows the dialog under.
        DialogFragment fragment = (DialogFragment) menu.getFragmentManager().findFragmentByTag("Feature Suggestion Fragment");
        return (AlertDialog) fragment.getDialog();
    }
}
