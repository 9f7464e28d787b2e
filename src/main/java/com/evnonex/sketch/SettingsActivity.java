/*
 * Lets the user choose an effect level from 1 to 3 with radio buttons. The choice is copied into
 * the static effectLevel only when Save is tapped, so leaving any other way keeps the old level.
 */
package com.evnonex.sketch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

public class SettingsActivity extends Activity {

	/**
	 * Defaults to 2. As a static field it keeps its value only while the process lives.
	 */
	public static int effectLevel = 2;
	/**
	 * tempLevel starts at the stored effectLevel, so Save without tapping a radio button keeps it.
	 */
	int tempLevel = effectLevel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);
		Button btnsave = (Button) findViewById(R.id.btnsave);
		RadioButton btn1 = (RadioButton) findViewById(R.id.btnlevel1);
		RadioButton btn2 = (RadioButton) findViewById(R.id.btnlevel2);
		RadioButton btn3 = (RadioButton) findViewById(R.id.btnlevel3);

		// A value outside 1 to 3 leaves every radio button unchecked.
		if (effectLevel == 1) {
			
			btn1.setChecked(true);
		} else if (effectLevel == 2) {
			btn2.setChecked(true);
		} else if (effectLevel == 3) {
			btn3.setChecked(true);
		}

		btnsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				effectLevel = tempLevel;
				finish();
			}
		});

	}

	/**
	 * Each handler only records the pending choice in tempLevel.
	 */
	public void onRadioButtonClick1(View v) {
		tempLevel = 1;
	}

	public void onRadioButtonClick2(View v) {
		tempLevel = 2;
	}

	public void onRadioButtonClick3(View v) {
		tempLevel = 3;
	}

}
