/*
 * Shows the settings screen built from the preferences XML; SmartSound.onStart reads the saved
 * values on its next start.
 */
package kr.dradavan.sound;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// 管理_设置
public class PrefActivity extends PreferenceActivity {
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 添加配置文件里的设置项(preferences.xml)
    addPreferencesFromResource(R.xml.preferences);
  }
}
