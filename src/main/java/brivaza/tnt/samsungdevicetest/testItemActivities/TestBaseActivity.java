package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the test screens. The screen itself is the click listener of its buttons, so subclasses
 * can pass this to setOnClickListener and handle the ids in their own onClick.
 */
public class TestBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Does nothing here. Subclasses call it first and then switch on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
    }
}
