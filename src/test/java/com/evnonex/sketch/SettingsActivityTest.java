/*
 * Checks that the settings screen shows the stored effect level as the checked radio button, and
 * that saving writes the tapped level back to the static SettingsActivity.effectLevel and finishes
 * the screen.
 */
package com.evnonex.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void tappedLevelIsStoredOnSave() {
		SettingsActivity.effectLevel = 3;
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((RadioButton) activity.findViewById(R.id.btnlevel3)).isChecked());
		activity.findViewById(R.id.btnsave).performClick();
		// Saving without a tap keeps level 3.
		assertEquals(3, SettingsActivity.effectLevel);

		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// A fresh screen is tapped to level 1, which save must store in place of 3.
		activity.findViewById(R.id.btnlevel1).performClick();
		activity.findViewById(R.id.btnsave).performClick();
		assertEquals(1, SettingsActivity.effectLevel);
		assertTrue(activity.isFinishing());
	}
}
