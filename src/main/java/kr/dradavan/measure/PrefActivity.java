/*
 * Preference screen built from R.xml.pref; PreferenceActivity stores into the default shared
 * preferences that SmartMeasure reads on resume.
 */
package kr.dradavan.measure;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import kr.cyvevel.tools.R;

public class PrefActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.pref);
    }
}
