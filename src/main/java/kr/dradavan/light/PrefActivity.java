/*
 * Settings screen built entirely from the setup preference resource.
 */
package kr.dradavan.light;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PrefActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setup);
        
	}

}
