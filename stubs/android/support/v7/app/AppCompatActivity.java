/*
 * Stand-in for the support library's AppCompatActivity, which no registry here serves: a plain
 * platform Activity, so the screen runs on the platform's own action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
